/*
 * Converts TopicPostRequest to and from a JSON object with page_index and number keys, using
 * Moshi. fromJson accepts the keys in any order and skips unknown ones. It throws unexpectedNull
 * for a null value and missingProperty for an absent key. toJson writes both keys and refuses a
 * null request.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TopicPostRequestJsonAdapter(moshi: Moshi) : JsonAdapter<TopicPostRequest>() {
  /**
   * Positions 0 and 1 here match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("page_index", "number")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pageIndex")

  override fun toString(): String = "GeneratedJsonAdapter(TopicPostRequest)"

  override fun fromJson(reader: JsonReader): TopicPostRequest {
    reader.beginObject()
    var pageIndex: Int? = null
    var number: Int? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> pageIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageIndex",
            "page_index", reader)
        1 -> number = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither field has a default, so the primary constructor is always used and no mask or
    // reflective constructor is needed.
    return TopicPostRequest(
        pageIndex = pageIndex ?: throw Util.missingProperty("pageIndex", "page_index", reader),
        number = number ?: throw Util.missingProperty("number", "number", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TopicPostRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page_index")
    intAdapter.toJson(writer, value_.pageIndex)
    writer.name("number")
    intAdapter.toJson(writer, value_.number)
    writer.endObject()
  }
}
