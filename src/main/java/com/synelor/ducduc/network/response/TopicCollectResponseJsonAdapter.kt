/*
 * Reads and writes TopicCollectResponse JSON. fromJson collects five keys by their index in
 * options and skips unknown ones, then calls the constructor after the object closes, throwing for
 * any required key that was absent. No field has a default, so no mask or reflective constructor
 * is needed. toJson writes all five keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TopicCollectResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TopicCollectResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("page_number", "page_size", "total",
      "list", "cursor")

  /**
   * One Int adapter serves page_number, page_size and total.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "pageNumber")

  private val listOfTopicModelAdapter: JsonAdapter<List<TopicModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TopicModel::class.java), emptySet(),
      "list")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "cursor")

  /**
   * Capacity 42 is 21 for "GeneratedJsonAdapter(", 20 for the type name and 1 for ")".
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("TopicCollectResponse").append(')') }

  override fun fromJson(reader: JsonReader): TopicCollectResponse {
    var pageNumber: Int? = null
    var pageSize: Int? = null
    var total: Int? = null
    var list: List<TopicModel>? = null
    var cursor: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a required key fails here at that value's path; a repeated key keeps its
        // last value.
        0 -> pageNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNumber",
            "page_number", reader)
        1 -> pageSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize",
            "page_size", reader)
        2 -> total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
            reader)
        3 -> list = listOfTopicModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list",
            "list", reader)
        // cursor is the only optional key, so a missing key and a JSON null both leave it null.
        4 -> cursor = nullableLongAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required keys that never appeared are checked only here, in parameter order, so if several
    // are absent the error names the first of them, pageNumber first.
    return TopicCollectResponse(
        pageNumber = pageNumber ?: throw Util.missingProperty("pageNumber", "page_number", reader),
        pageSize = pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
        total = total ?: throw Util.missingProperty("total", "total", reader),
        list = list ?: throw Util.missingProperty("list", "list", reader),
        cursor = cursor
    )
  }

  override fun toJson(writer: JsonWriter, value_: TopicCollectResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page_number")
    intAdapter.toJson(writer, value_.pageNumber)
    writer.name("page_size")
    intAdapter.toJson(writer, value_.pageSize)
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.name("list")
    listOfTopicModelAdapter.toJson(writer, value_.list)
    writer.name("cursor")
    nullableLongAdapter.toJson(writer, value_.cursor)
    writer.endObject()
  }
}
