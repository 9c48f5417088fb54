/*
 * Reads and writes TopicImageElement JSON, where type and content must be present and non-null
 * while id may be null or absent. A mask bit records whether id was read. The plain constructor is
 * used only when it was; otherwise a cached reflective constructor applies the default.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TopicImageElementJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TopicImageElement>() {
  /**
   * Index order (id 0, type 1, content 2) must match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "content")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * It is filled by the first object that lacks id and reused after that.
   */
  @Volatile
  private var constructorRef: Constructor<TopicImageElement>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("TopicImageElement").append(')') }

  override fun fromJson(reader: JsonReader): TopicImageElement {
    var id: String? = null
    var type: String? = null
    var content: String? = null
    // A value of -1 marks every defaulted parameter as not yet read.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          // Bit 0 is cleared even when the JSON value is null, because an explicit null still
          // counts as supplied.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
            "content", reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // Example: an object with only type and content leaves the mask at -1, so it is built through
    // reflection even though the default for id is null; adding an explicit null id makes the mask
    // 0xfffffffe and takes this branch.
    if (mask == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TopicImageElement(
        id = id,
        type = type ?: throw Util.missingProperty("type", "type", reader),
        content = content ?: throw Util.missingProperty("content", "content", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, then the sole constructor
      val localConstructor: Constructor<TopicImageElement> =
          this.constructorRef ?:
          TopicImageElement::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults, and null fills
      // the marker parameter.
      return localConstructor.newInstance(
          id,
          type ?: throw Util.missingProperty("type", "type", reader),
          content ?: throw Util.missingProperty("content", "content", reader),
          mask,
          null
      )
    }
  }

  /**
   * A null value is rejected, while a null id is still passed on to its adapter.
   */
  override fun toJson(writer: JsonWriter, value_: TopicImageElement?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.endObject()
  }
}
