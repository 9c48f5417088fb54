/*
 * Reads and writes CircleFeatureRequest as a JSON object with the keys "circle", "cursor" and
 * "number". fromJson fills local variables from the stream and skips unknown keys. It clears bit 1
 * of a mask when "cursor" is present, and the mask then picks either the plain constructor or a
 * reflectively cached defaults constructor. An explicit JSON null for any key, or a missing
 * "circle" or "number", throws through Util.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CircleFeatureRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CircleFeatureRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("circle", "cursor", "number")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "circleId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "cursor")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "number")

  @Volatile
  private var constructorRef: Constructor<CircleFeatureRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"CircleFeatureRequest"})"

  override fun fromJson(reader: JsonReader): CircleFeatureRequest {
    var circleId: String? = null
    // This 0 is only a placeholder: when "cursor" is absent it is passed, but the set mask bit
    // makes the constructor use its own default instead.
    var cursor: Long? = 0L
    var number: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          circleId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("circleId",
              "circle", reader)
        }
        1 -> {
          cursor = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cursor", "cursor",
              reader)
          // Bit 1 is used because cursor is the second constructor parameter. For example,
          // {"circle":"a","number":5} leaves mask0 at -1 and goes through the reflective path.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          number = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The required parameters have no mask bits, so only whether cursor was present decides this
    // branch.
    return if (mask0 == 0xfffffffd.toInt()) {
      CircleFeatureRequest(
        circleId = circleId ?: throw Util.missingProperty("circleId", "circle", reader),
        cursor = cursor!!,
        number = number ?: throw Util.missingProperty("number", "number", reader)
      )
    } else {
      // The parameter types mirror the synthetic constructor: the three properties, then the int
      // mask, then the marker. The result is cached in a volatile field for later calls.
      val localConstructor = constructorRef ?:
          CircleFeatureRequest::class.java.getDeclaredConstructor(String::class.java,
          Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
      localConstructor.newInstance(
          circleId ?: throw Util.missingProperty("circleId", "circle", reader),
          cursor,
          number ?: throw Util.missingProperty("number", "number", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: CircleFeatureRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("circle")
    stringAdapter.toJson(writer, value.circleId)
    writer.name("cursor")
    longAdapter.toJson(writer, value.cursor)
    writer.name("number")
    intAdapter.toJson(writer, value.number)
    writer.endObject()
  }
}
