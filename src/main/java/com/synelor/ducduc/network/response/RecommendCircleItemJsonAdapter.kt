/*
 * Converts RecommendCircleItem to and from a JSON object whose "type" key holds a string and whose
 * "content" key holds a CircleModel. fromJson reads the object once into locals and a bitmask,
 * then builds the item with the primary constructor or, when "content" was absent, with Kotlin's
 * synthetic defaults constructor. That constructor is found by reflection and cached in
 * constructorRef. toJson writes both keys in a fixed order through the two delegate adapters taken
 * from the Moshi instance.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RecommendCircleItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecommendCircleItem>() {
  /**
   * selectName returns the index into this list, so 0 means "type" and 1 means "content"; any
   * other name gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableCircleModelAdapter: JsonAdapter<CircleModel?> =
      moshi.adapter(CircleModel::class.java, emptySet(), "circle")

  /**
   * Looked up lazily on first use; concurrent first calls may each look it up, and either result
   * works.
   */
  @Volatile
  private var constructorRef: Constructor<RecommendCircleItem>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RecommendCircleItem").append(')') }

  override fun fromJson(reader: JsonReader): RecommendCircleItem {
    var type: String? = null
    var circle: CircleModel? = null
    // All bits start set, and a set bit tells the synthetic constructor to use that parameter's
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type","type" , reader)
        }
        1 -> {
          circle = nullableCircleModelAdapter.fromJson(reader)
          // Clears bit 1 (value 2) for the second parameter, so -1 becomes -3, even when the JSON
          // value is null.
          mask0 = mask0 and -3
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The check is reached only after the whole object is read, so a "type" key at any position
    // still counts.
    if (mask0 == -3) {
      // Every defaulted parameter was present, so the primary constructor is enough
      return RecommendCircleItem(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          circle = circle
      )
    } else {
      // Missing parameters take their defaults through the synthetic constructor
      val localConstructor: Constructor<RecommendCircleItem> = this.constructorRef
              ?: RecommendCircleItem::class.java.getDeclaredConstructor(String::class.java, CircleModel::class.java,
                  Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          /* type = */ type ?: throw Util.missingProperty("type", "type", reader),
          /* circle = */ circle,
          /* mask0 = */ mask0,
          /* constructorMarker = */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RecommendCircleItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
      writer.beginObject()
      writer.name("type")
      stringAdapter.toJson(writer, value_.type)
      writer.name("content")
      nullableCircleModelAdapter.toJson(writer, value_.circle)
      writer.endObject()
  }
}
