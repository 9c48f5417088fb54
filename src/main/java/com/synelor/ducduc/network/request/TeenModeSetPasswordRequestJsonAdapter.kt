/*
 * Converts TeenModeSetPasswordRequest to and from a JSON object with keys old_password and
 * password. One string adapter from Moshi serves both fields. fromJson matches keys through a
 * prebuilt options table, skips any other key, and throws when either value is null or absent.
 * toJson writes both keys and rejects a null request.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TeenModeSetPasswordRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TeenModeSetPasswordRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("old_password", "password")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "oldPassword")

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("TeenModeSetPasswordRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): TeenModeSetPasswordRequest {
        var oldPassword: String? = null
        var password: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is old_password and index 1 is password, following their order in options.
            when (reader.selectName(options)) {
                0 -> oldPassword = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("oldPassword", "old_password", reader)
                1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key that never appeared arrives here as null and throws missingProperty; an explicit
        // null already threw unexpectedNull inside the loop.
        return TeenModeSetPasswordRequest(
            oldPassword = oldPassword ?: throw Util.missingProperty("oldPassword", "old_password", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: TeenModeSetPasswordRequest?) {
        // A null request has to be handled by wrapping this adapter with nullSafe, as the message
        // states.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("old_password")
        stringAdapter.toJson(writer, value.oldPassword)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }
}
