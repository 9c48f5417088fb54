/*
 * Converts EvaluateTopicRequest to and from a JSON object without reflection. fromJson walks the
 * object's keys, matches each against options by index and collects the values into locals, then
 * builds the data class after endObject. toJson writes both keys in a fixed order. The two
 * delegate adapters come from the supplied Moshi instance, so any String adapter registered there
 * is the one used.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * val jsonString = """{
 *     "topic_id": "topic123456789"
 * }"""
 * ```
 */
class EvaluateTopicRequestJsonAdapter(moshi: Moshi) : JsonAdapter<EvaluateTopicRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("topic_id", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "topicId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("EvaluateTopicRequest").append(')') }

  override fun fromJson(reader: JsonReader): EvaluateTopicRequest {
    var topicId: String? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for topic_id fails here at once; a missing key fails later, when the object
        // is built.
        0 -> topicId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topicId",
            "topic_id", reader)
        1 -> type = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated key keeps its last value, because each match overwrites the local.
    return EvaluateTopicRequest(
        topicId = topicId ?: throw Util.missingProperty("topicId", "topic_id", reader),
        type = type
    )
  }

  override fun toJson(writer: JsonWriter, value_: EvaluateTopicRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("topic_id")
    stringAdapter.toJson(writer, value_.topicId)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
