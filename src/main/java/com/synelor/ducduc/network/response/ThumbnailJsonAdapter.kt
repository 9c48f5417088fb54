/*
 * Reads and writes Thumbnail JSON objects with three required string keys and three optional
 * boolean keys. fromJson matches keys through options and records in mask0 which boolean keys
 * appeared. It then builds the object with the plain constructor or with a cached reflective
 * defaults constructor. toJson writes all six keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ThumbnailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Thumbnail>() {
  /**
   * The order must match the when branches in fromJson, because selectName returns a key's index
   * in this list, or -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("image", "video", "text", "loop",
      "immediately", "not_template")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "image")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "loop")

  /**
   * Holds the reflective constructor between calls; if two first calls run at once, each may look
   * it up and the last one stored is reused.
   */
  @Volatile
  private var constructorRef: Constructor<Thumbnail>? = null

  /**
   * Capacity 31 is the length of the result: 21 for "GeneratedJsonAdapter(", 9 for "Thumbnail" and
   * 1 for ")".
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Thumbnail").append(')') }

  override fun fromJson(reader: JsonReader): Thumbnail {
    var image: String? = null
    var video: String? = null
    var text: String? = null
    var loop: Boolean? = null
    var immediately: Boolean? = null
    var not_template: Boolean? = null
    // Starts with every bit set; bits 3, 4 and 5 stand for the still-missing loop, immediately and
    // not_template, which are constructor parameters 3 to 5.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with a JSON null throws here, while an absent key is reported
        // later by missingProperty; a repeated key keeps its last value.
        0 -> image = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image", "image",
            reader)
        1 -> video = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("video", "video",
            reader)
        2 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
            reader)
        3 -> {
          // An explicit JSON null still clears the bit, so null replaces the constructor default.
          loop = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          immediately = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          not_template = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This matches only when bits 3, 4 and 5 are all cleared, since -1 minus 8, 16 and 32 is
    // 0xffffffc7; with only "loop" present the mask is 0xfffffff7, so the else branch runs.
    if (mask0 == 0xffffffc7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      val nonnullImage = image ?: throw Util.missingProperty("image", "image", reader)
      val nonnullVideo = video ?: throw Util.missingProperty("video", "video", reader)
      val nonnullText = text ?: throw Util.missingProperty("text", "text", reader)
      @Suppress("UNCHECKED_CAST")
      return Thumbnail(
          image = nonnullImage,
          video = nonnullVideo,
          text = nonnullText,
          loop = loop,
          immediately = immediately,
          notTemplate = not_template
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST", "RedundantNullableReturnType")
      val localConstructor: Constructor<Thumbnail> = this.constructorRef ?:
          Thumbnail::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
              Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The mask's set bits tell the synthetic constructor which parameters take their defaults,
      // and the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          image ?: throw Util.missingProperty("image", "image", reader),
          video ?: throw Util.missingProperty("video", "video", reader),
          text ?: throw Util.missingProperty("text", "text", reader),
          loop,
          immediately,
          not_template,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Thumbnail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("image")
    stringAdapter.toJson(writer, value_.image)
    writer.name("video")
    stringAdapter.toJson(writer, value_.video)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("loop")
    nullableBooleanAdapter.toJson(writer, value_.loop)
    writer.name("immediately")
    nullableBooleanAdapter.toJson(writer, value_.immediately)
    writer.name("not_template")
    nullableBooleanAdapter.toJson(writer, value_.notTemplate)
    writer.endObject()
  }
}
