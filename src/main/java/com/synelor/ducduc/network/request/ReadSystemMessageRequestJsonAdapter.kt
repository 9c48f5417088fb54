/*
 * Reads and writes ReadSystemMessageRequest as a JSON object with one uid string. No mask or
 * reflective constructor is needed, because uid has no default and must appear in the input.
 * Unknown keys are skipped whole, so extra members in the input do not fail the read.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReadSystemMessageRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ReadSystemMessageRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "uid")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ReadSystemMessageRequest").append(')') }

  override fun fromJson(reader: JsonReader): ReadSystemMessageRequest {
    var uid: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A uid that is present but null fails here with unexpectedNull. If uid is repeated, the
        // last value wins.
        0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent uid leaves the local null, and the read fails with missingProperty only after the
    // whole object has been consumed.
    return ReadSystemMessageRequest(
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ReadSystemMessageRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value.uid)
    writer.endObject()
  }
}
