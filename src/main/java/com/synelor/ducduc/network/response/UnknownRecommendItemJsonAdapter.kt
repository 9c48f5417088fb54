/*
 * Moshi adapter for UnknownRecommendItem, whose only field is type. fromJson skips every other key
 * and requires type to be present and non-null, so no defaults mask or reflective constructor is
 * needed. toJson writes just the type key.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UnknownRecommendItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnknownRecommendItem>() {

    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    /**
     * 42 is the exact length: 21 for GeneratedJsonAdapter(, 20 for UnknownRecommendItem and 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("UnknownRecommendItem").append(')') }

    override fun fromJson(reader: JsonReader): UnknownRecommendItem {
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                type = stringAdapter.fromJson(reader)
                if (type == null) {
                    throw Util.unexpectedNull("type", "type", reader) } }
                -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue() }
            }
        }
        reader.endObject()
        // A body such as {"id": 5} reaches here with type still null and fails as a missing
        // property.
        return UnknownRecommendItem(
            type = type ?: throw Util.missingProperty("type", "type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UnknownRecommendItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
