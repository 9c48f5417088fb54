/*
 * Converts GetTabCircleRequest to and from a JSON object with the keys number, tab, follow and
 * history. fromJson reads each known key into a local and records in a bit mask whether follow was
 * present. If follow was read, the primary constructor is used. Otherwise a synthetic constructor
 * found by reflection and cached in constructorRef applies follow's default. toJson writes all
 * four keys in order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GetTabCircleRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GetTabCircleRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("number", "tab", "follow",
      "history")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "number")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tab")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "follow")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "history")

  @Volatile
  private var constructorRef: Constructor<GetTabCircleRequest>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GetTabCircleRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): GetTabCircleRequest {
    var result0: Int? = null
    var result1: String? = null
    // false only fills the primitive slot, and when follow is absent the mask makes the
    // constructor use its default instead.
    var result2: Boolean? = false
    var result3: List<String>? = null
    // Only bit 2 (follow) is ever cleared, since follow is the one parameter with a default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // number and tab reject an explicit null here, and if absent they fail later as missing
          // properties.
          result0 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number",
              reader)
        }
        1 -> {
          result1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tab", "tab",
              reader)
        }
        2 -> {
          result2 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("follow", "follow",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        // history has no default, so an absent key leaves it null and needs no mask bit.
        3 -> result3 = nullableListOfStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffffb only when bit 2 was cleared, that is, when follow appeared. For
    // example, {"number":5,"tab":"x"} keeps the mask at -1 and goes reflective.
    return if (mask0 == 0xfffffffb.toInt()) {
      GetTabCircleRequest(
        number = result0 ?: throw Util.missingProperty("number", "number", reader),
        tab = result1 ?: throw Util.missingProperty("tab", "tab", reader),
        follow = result2!!,
        history = result3
      )
    } else {
      // Looks up (int, String, boolean, List, int mask, marker) once and reuses it on later calls.
      val localConstructor: Constructor<GetTabCircleRequest> = this.constructorRef ?:
          GetTabCircleRequest::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              String::class.java, Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      localConstructor.newInstance(
          result0 ?: throw Util.missingProperty("number", "number", reader),
          result1 ?: throw Util.missingProperty("tab", "tab", reader),
          result2,
          result3,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GetTabCircleRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("number")
    intAdapter.toJson(writer, value_.number)
    writer.name("tab")
    stringAdapter.toJson(writer, value_.tab)
    writer.name("follow")
    booleanAdapter.toJson(writer, value_.follow)
    writer.name("history")
    nullableListOfStringAdapter.toJson(writer, value_.history)
    writer.endObject()
  }
}
