/*
 * Serializes FollowCircleRequest using its property names, delete and uid, directly as JSON keys,
 * since neither carries a @Json name. Both fields are required. fromJson collects them into
 * nullable locals while it scans the object and checks them only after endObject. toJson always
 * writes both.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FollowCircleRequestJsonAdapter(moshi: Moshi) : JsonAdapter<FollowCircleRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("delete", "uid")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "delete")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("FollowCircleRequest").append(')') }

  override fun fromJson(reader: JsonReader): FollowCircleRequest {
    var delete: Boolean? = null
    var uid: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for either key throws unexpectedNull at once, before the rest of the object
        // is read.
        0 -> delete = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("delete",
            "delete", reader)
        1 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their whole value, including nested objects or
          // arrays.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the input throws missingProperty here; for example, {"uid":"u1"} fails on
    // delete.
    return FollowCircleRequest(
        delete = delete ?: throw Util.missingProperty("delete", "delete", reader),
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FollowCircleRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("delete")
    booleanAdapter.toJson(writer, value_.delete)
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.endObject()
  }
}
