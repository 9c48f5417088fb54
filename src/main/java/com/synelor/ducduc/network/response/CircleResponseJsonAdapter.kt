/*
 * Moshi adapter turning JSON objects into CircleResponse and back. fromJson matches keys against
 * options, reads values with the per-field adapters and clears a mask bit for each key it sees.
 * When both keys were seen it calls the plain constructor; otherwise it uses a cached synthetic
 * constructor that fills absent fields with their declared defaults. toJson always writes both
 * keys.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CircleResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CircleResponse>() {
  /**
   * selectName returns the index in this list, so its order must match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("more", "items")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "more")

  private val nullableListOfCircleListItemAdapter:
      JsonAdapter<List<CircleListItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CircleListItem::class.java),
      emptySet(), "items")

  /**
   * Looked up on the first partial object and reused after that; volatile so other threads see the
   * cached value.
   */
  @Volatile
  private var constructorRef: Constructor<CircleResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(CircleResponse)"

  override fun fromJson(reader: JsonReader): CircleResponse {
    var more: Boolean? = false
    var items: List<CircleListItem>? = null
    // Starts with every bit set. Bit 0 stands for more and bit 1 for items, and a bit still set
    // tells the defaults constructor to use that field's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // more
          more = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("more", "more",
              reader)
          // A JSON null for more throws instead of falling back to false.
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // items
          items = nullableListOfCircleListItemAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared, so both keys were present. With only more
    // present the mask is 0xfffffffe, and the reflective path gives items its default null.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters use their primitive representation, so we don't have defaults
      CircleResponse(
          more = more as kotlin.Boolean,
          items = items
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CircleResponse> = this.constructorRef ?:
          CircleResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          more,
          items,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CircleResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("more")
    booleanAdapter.toJson(writer, value_.more)
    writer.name("items")
    nullableListOfCircleListItemAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
