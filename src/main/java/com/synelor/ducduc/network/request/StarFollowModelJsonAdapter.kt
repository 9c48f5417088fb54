/*
 * Converts StarFollowModel to and from a JSON object with keys type and uid, both required
 * non-null strings. Reading skips unknown keys and collects values into nullable locals. After the
 * object closes, a missing local fails the parse, so the model is only built when both keys were
 * present with string values. Writing emits type then uid.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated Moshi adapter for [StarFollowModel].
 */
public class StarFollowModelJsonAdapter(moshi: Moshi) : JsonAdapter<StarFollowModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "uid")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "type")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("StarFollowModel").append(')') }

  public override fun fromJson(reader: JsonReader): StarFollowModel {
    var type: String? = null
    var uid: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here with unexpectedNull, which differs from the
        // missingProperty error raised after the loop for an absent key.
        0 -> type = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("type", "type", reader)
        1 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StarFollowModel(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader)
    )
  }

  /**
   * A null model throws instead of being written as JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: StarFollowModel?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.endObject()
  }
}
