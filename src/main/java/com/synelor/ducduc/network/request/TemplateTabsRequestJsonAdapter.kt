/*
 * Converts TemplateTabsRequest to and from a JSON object holding one required string key, type,
 * using a String adapter from the given Moshi instance. fromJson keeps the last type value read,
 * skips unknown keys, and builds the object only after the closing brace.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class TemplateTabsRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TemplateTabsRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    override fun toString(): String {
        return StringBuilder(41).append("GeneratedJsonAdapter(").append("TemplateTabsRequest")
            .append(')').toString()
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): TemplateTabsRequest {
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for type throws at once, while a missing key throws only
                // after endObject, when the constructor argument is evaluated.
                0 -> type = (stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader))
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TemplateTabsRequest(
            type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: TemplateTabsRequest?) {
        // A null value is rejected here; callers that must write null need the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
