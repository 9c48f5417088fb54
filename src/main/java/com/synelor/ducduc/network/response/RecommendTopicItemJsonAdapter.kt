/*
 * Maps RecommendTopicItem to a JSON object with a string "type" and a TopicModel under "content",
 * in both directions. fromJson reads the object into locals and tracks with mask0 whether
 * "content" was seen. It then calls either the primary constructor or the reflective defaults
 * constructor cached in constructorRef. toJson always emits "type" before "content".
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecommendTopicItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecommendTopicItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableTopicModelAdapter: JsonAdapter<TopicModel?> =
      moshi.adapter(TopicModel::class.java, emptySet(), "topic")

  @Volatile
  private var constructorRef: Constructor<RecommendTopicItem>? = null

  /**
   * A capacity of 40 is exactly the length of "GeneratedJsonAdapter(RecommendTopicItem)": 21 + 18
   * + 1.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("RecommendTopicItem").append(')') }

  override fun fromJson(reader: JsonReader): RecommendTopicItem {
    var type: String? = null
    var topic: TopicModel? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for "type" fails here at once; a repeated key simply overwrites
          // the earlier value.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type","type" , reader)
        }
        1 -> {
          topic = nullableTopicModelAdapter.fromJson(reader)
          // This bit is the only one that changes, so mask0 is either -1 (no "content") or -3
          // (content seen).
          mask0 = mask0 and -3
        }
        -1 -> {
          reader.skipName()
          // Unknown keys are skipped name and value together, which keeps the reader positioned on
          // the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "type" key throws missingProperty in either branch, after the reader has already
    // closed the object.
    if (mask0 == -3) {
      // Every defaulted parameter was present, so the primary constructor is enough
      return RecommendTopicItem(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          topic = topic
      )
    } else {
      // Missing parameters take their defaults through the synthetic constructor
      val localConstructor: Constructor<RecommendTopicItem> = this.constructorRef
              ?: RecommendTopicItem::class.java.getDeclaredConstructor(String::class.java, TopicModel::class.java,
                  Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the synthetic signature: the declared parameters, then the bitmask, then
      // a null marker that only tells this constructor apart from the primary one.
      return localConstructor.newInstance(
          /* type = */ type ?: throw Util.missingProperty("type", "type", reader),
          /* topic = */ topic,
          /* mask0 = */ mask0,
          /* constructorMarker = */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RecommendTopicItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
      writer.beginObject()
      writer.name("type")
      stringAdapter.toJson(writer, value_.type)
      writer.name("content")
      nullableTopicModelAdapter.toJson(writer, value_.topic)
      writer.endObject()
  }
}
