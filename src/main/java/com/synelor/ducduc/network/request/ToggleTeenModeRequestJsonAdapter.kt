/*
 * Converts ToggleTeenModeRequest to and from a JSON object, using a boolean adapter and a String
 * adapter taken from Moshi at construction. The case numbers in fromJson follow the order of names
 * in options, so reordering one means reordering the other. toJson always writes enable first,
 * then password.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ToggleTeenModeRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ToggleTeenModeRequest>() {

    /**
     * Index 0 is enable and 1 is password; selectName returns these positions, or -1 for any other
     * key.
     */
    private val options = JsonReader.Options.of("enable", "password")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "enable")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "password")

    override fun fromJson(reader: JsonReader): ToggleTeenModeRequest {
        var enable: Boolean? = null
        var password: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either field throws at once, rather than waiting for the
                // missing-property check below.
                0 -> enable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enable", "enable", reader)
                1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password", reader)
                -1 -> {
                    // Unknown keys are skipped, name first and then value, so extra keys are
                    // ignored instead of failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Keys absent from the object throw here; duplicate keys are not rejected, and the last
        // value read wins.
        return ToggleTeenModeRequest(
            enable = enable ?: throw Util.missingProperty("enable", "enable", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ToggleTeenModeRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        with(writer) {
            name("enable")
            booleanAdapter.toJson(this, value_.enable)
            name("password")
            stringAdapter.toJson(this, value_.password)
        }
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ToggleTeenModeRequest)".length.let { length ->
        StringBuilder(length).apply {
            append("GeneratedJsonAdapter(")
            append("ToggleTeenModeRequest")
            append(')')
        }.toString()
    }
}
