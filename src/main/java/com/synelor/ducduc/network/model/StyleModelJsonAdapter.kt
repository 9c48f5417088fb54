/*
 * Converts StyleModel to and from a JSON object whose only known key is theme_colors, a list of
 * strings decoded by a List<String> adapter from the supplied Moshi instance. Other keys are
 * skipped. A one-bit mask records whether theme_colors was present so that the matching
 * constructor is chosen, and toJson writes the key back.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StyleModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StyleModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("theme_colors")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "themeColors")

  @Volatile
  private var constructorRef: Constructor<StyleModel>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("StyleModel").append(')') }

  public override fun fromJson(reader: JsonReader): StyleModel {
    var themeColors: List<String>? = null
    // Bit 0 clears when theme_colors is read, even as JSON null; mask -2 means present and -1
    // means absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          themeColors = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == -2) {
      return StyleModel(
        themeColors = themeColors
      )
    } else {
      // When the key is absent, the synthetic default-argument constructor is resolved once,
      // cached, and called with mask -1 so that themeColors takes its declared default.
      val localConstructor: Constructor<StyleModel> = this.constructorRef ?:
          StyleModel::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
        themeColors,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: StyleModel?): Unit {
    // Null models are rejected; wrap the adapter with nullSafe() to emit JSON null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("theme_colors")
    nullableListOfStringAdapter.toJson(writer, value_.themeColors)
    writer.endObject()
  }
}
