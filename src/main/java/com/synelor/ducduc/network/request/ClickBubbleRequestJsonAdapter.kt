/*
 * Maps ClickBubbleRequest to and from a JSON object with one required "circle_id" string. Because
 * no property has a default, fromJson needs no mask or reflective constructor and calls the
 * primary constructor directly.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ClickBubbleRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ClickBubbleRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("circle_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "circleId")

  override fun toString(): String = "GeneratedJsonAdapter(${"ClickBubbleRequest"})"

  override fun fromJson(reader: JsonReader): ClickBubbleRequest {
    var circleId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws at once, while an absent key is caught after the loop by
          // missingProperty.
          circleId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("circleId",
              "circle_id", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ClickBubbleRequest(
        circleId = circleId ?: throw Util.missingProperty("circleId", "circle_id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ClickBubbleRequest?) {
    // Null values are rejected rather than written, so callers that need JSON null must wrap the
    // adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("circle_id")
    stringAdapter.toJson(writer, value.circleId)
    writer.endObject()
  }
}
