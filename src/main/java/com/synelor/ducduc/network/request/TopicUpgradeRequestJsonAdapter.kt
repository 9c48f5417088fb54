/*
 * Converts TopicUpgradeRequest to and from JSON. Because it has no defaulted parameters, it needs
 * no mask or reflective constructor. fromJson collects the four fields, rejects any explicit null,
 * and calls the constructor directly once the object ends. Each list item goes through whatever
 * adapter Moshi resolves for TopicImageElement.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TopicUpgradeRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TopicUpgradeRequest>() {
  /**
   * Indexes 0 to 3, in this order, are what selectName returns to fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "cover", "description",
      "elements")

  /**
   * One String adapter serves uid, cover and description.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  private val listOfTopicImageElementAdapter: JsonAdapter<List<TopicImageElement>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TopicImageElement::class.java),
      emptySet(), "elements")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("TopicUpgradeRequest").append(')') }

  override fun fromJson(reader: JsonReader): TopicUpgradeRequest {
    var uid: String? = null
    var cover: String? = null
    var description: String? = null
    var elements: List<TopicImageElement>? = null
    reader.beginObject()
    // Unknown names are skipped, and a repeated name overwrites the earlier value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
        1 -> cover = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cover", "cover",
            reader)
        2 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
            "description", reader)
        3 -> elements = listOfTopicImageElementAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("elements", "elements", reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // Absent fields throw here, checked in the order uid, cover, description, elements, so only
    // the first missing one is reported.
    return TopicUpgradeRequest(
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
        cover = cover ?: throw Util.missingProperty("cover", "cover", reader),
        description = description ?: throw Util.missingProperty("description", "description",
            reader),
        elements = elements ?: throw Util.missingProperty("elements", "elements", reader)
    )
  }

  /**
   * A null value throws rather than writing JSON null; all four fields are written in a fixed
   * order.
   */
  override fun toJson(writer: JsonWriter, value_: TopicUpgradeRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.name("cover")
    stringAdapter.toJson(writer, value_.cover)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("elements")
    listOfTopicImageElementAdapter.toJson(writer, value_.elements)
    writer.endObject()
  }
}
