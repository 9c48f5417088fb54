/*
 * Moshi adapter converting FormComponent to and from JSON. fromJson reads the six keys through
 * per-type adapters. name, type and width are required and throw on null or absence, text and
 * input may be null, and mockIndex is the one parameter with a default. Whether mockIndex was
 * present, tracked in mask0, chooses between the plain constructor and a cached synthetic defaults
 * constructor found by reflection. toJson writes every key, nulls included, in the same order as
 * options.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormComponentJsonAdapter(moshi: Moshi) : JsonAdapter<FormComponent>() {
  /**
   * selectName returns the position in this list, and the when branches below rely on that order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "type", "text", "width",
      "input", "mockIndex")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "text")

  /**
   * Primitive int adapter, so a JSON null for width throws instead of becoming null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "width")

  private val nullableInputConfigAdapter: JsonAdapter<InputConfig?> =
      moshi.adapter(InputConfig::class.java, emptySet(), "input")

  /**
   * Boxed int type so mockIndex can be null, unlike width.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "mockIndex")

  @Volatile
  private var constructorRef: Constructor<FormComponent>? = null

  override fun toString(): String = "GeneratedJsonAdapter(FormComponent)"

  override fun fromJson(reader: JsonReader): FormComponent {
    var name: String? = null
    var type: String? = null
    var text: String? = null
    // Kept boxed so a width that never appeared can be told apart from 0 and reported as missing.
    var width: Int? = null
    var input: InputConfig? = null
    var mockIndex: Int? = null
    // Only bit 5, for mockIndex, is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // name
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        1 -> {
          // type
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
        }
        // Reading text changes no mask bit, so an absent text stays null on either path.
        2 -> {
          // text
          text = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          // width
          width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
        }
        4 -> {
          // input
          input = nullableInputConfigAdapter.fromJson(reader)
        }
        5 -> {
          // mockIndex
          mockIndex = nullableIntAdapter.fromJson(reader)
          // 0xffffffdf is -1 with bit 5 cleared, marking mockIndex as read even when its value was
          // null.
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
    // Example: an object with all six keys gives 0xffffffdf and the plain constructor. Dropping
    // mockIndex leaves the mask at -1, so the defaults constructor substitutes its default for
    // mockIndex.
    return if (mask0 == 0xffffffdf.toInt()) {
      // All parameters use their primitive representation, so we don't have defaults
      FormComponent(
          name = name ?: throw Util.missingProperty("name", "name", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          text = text,
          width = width ?: throw Util.missingProperty("width", "width", reader),
          input = input,
          mockIndex = mockIndex
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FormComponent> = this.constructorRef ?:
          FormComponent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, InputConfig::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameter order, then mask0 and a null marker, matching the
      // constructor lookup above.
      localConstructor.newInstance(
          name ?: throw Util.missingProperty("name", "name", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          text,
          width ?: throw Util.missingProperty("width", "width", reader),
          input,
          mockIndex,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: FormComponent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value_.text)
    writer.name("width")
    intAdapter.toJson(writer, value_.width)
    writer.name("input")
    nullableInputConfigAdapter.toJson(writer, value_.input)
    writer.name("mockIndex")
    nullableIntAdapter.toJson(writer, value_.mockIndex)
    writer.endObject()
  }
}
