/*
 * Moshi adapter for CircleSearchResultItem, whose circle field travels under the JSON key object.
 * fromJson requires kind, id and object and throws a missing-property error when any is absent,
 * while highlights is optional. Only highlights clears a mask bit, and that bit decides between
 * the plain constructor and the cached defaults constructor. toJson writes all four keys in a
 * fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CircleSearchResultItemJsonAdapter(moshi: Moshi) :
    JsonAdapter<CircleSearchResultItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("kind", "id", "highlights",
      "object")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "kind")

  private val nullableListOfHighLightItemAdapter:
      JsonAdapter<List<HighLightItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, HighLightItem::class.java),
      emptySet(), "highlights")

  /**
   * Registered under the property name circle, while reading and writing use the JSON key object.
   */
  private val circleModelAdapter: JsonAdapter<CircleModel> = moshi.adapter(CircleModel::class.java,
      emptySet(), "circle")

  @Volatile
  private var constructorRef: Constructor<CircleSearchResultItem>? = null

  override fun toString(): String = "GeneratedJsonAdapter(CircleSearchResultItem)"

  override fun fromJson(reader: JsonReader): CircleSearchResultItem {
    var kind: String? = null
    var id: String? = null
    var highlights: List<HighLightItem>? = null
    var circle: CircleModel? = null
    // Bit 2 stands for highlights, the only parameter with a default; kind, id and circle never
    // touch the mask.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // kind
          kind = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind", "kind",
              reader)
        }
        1 -> {
          // id
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        2 -> {
          // highlights
          highlights = nullableListOfHighLightItemAdapter.fromJson(reader)
          // 0xfffffffb is -1 with bit 2 cleared, so the mask records that highlights came from the
          // JSON, even when its value was null.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        // A JSON null for object throws, and the error names both circle and object.
        3 -> {
          // circle
          circle = circleModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("circle",
              "object", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: with kind, id, object and highlights all present, mask0 ends at 0xfffffffb and the
    // plain constructor is used. Without highlights the mask stays -1, and the defaults
    // constructor applies the highlights default.
    return if (mask0 == 0xfffffffb.toInt()) {
      // All parameters use their primitive representation, so we don't have defaults
      CircleSearchResultItem(
          kind = kind ?: throw Util.missingProperty("kind", "kind", reader),
          id = id ?: throw Util.missingProperty("id", "id", reader),
          highlights = highlights,
          circle = circle ?: throw Util.missingProperty("circle", "object", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CircleSearchResultItem> = this.constructorRef ?:
          CircleSearchResultItem::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, List::class.java, CircleModel::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Required fields are still checked here, so a missing kind, id or object fails before
      // reflection runs; mask0 and a null marker are passed last.
      localConstructor.newInstance(
          kind ?: throw Util.missingProperty("kind", "kind", reader),
          id ?: throw Util.missingProperty("id", "id", reader),
          highlights,
          circle ?: throw Util.missingProperty("circle", "object", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CircleSearchResultItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("kind")
    stringAdapter.toJson(writer, value_.kind)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("highlights")
    nullableListOfHighLightItemAdapter.toJson(writer, value_.highlights)
    writer.name("object")
    circleModelAdapter.toJson(writer, value_.circle)
    writer.endObject()
  }
}
