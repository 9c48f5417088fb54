/*
 * Reads and writes HighLightText as a JSON object for Moshi. Both fields are required. As fromJson
 * reads each key it rejects an explicit null, and after the object ends it rejects a missing key;
 * only then does it call the constructor.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HighLightTextJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HighLightText>() {

    /**
     * The index order must match the branches 0 and 1 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "highlight")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "text")

    /**
     * Uses the primitive boolean type; a JSON null read through it becomes an exception below.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
        emptySet(), "highlight")

    public override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("HighLightText")
        append(')')
    }

    public override fun fromJson(reader: JsonReader): HighLightText {
        var text: String? = null
        // Kept nullable so that null can mean the key has not been seen yet.
        var highlight: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    text = this.stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("text", "text", reader)
                }
                1 -> {
                    highlight = this.booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("highlight", "highlight",
                        reader)
                }
                -1 -> {
                    reader.skipName()
                    // Unknown keys and their values are skipped.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"text":"a"} ends with highlight still null, so missingProperty is thrown for
        // highlight.
        return HighLightText(
            text = text ?: throw Util.missingProperty("text", "text", reader),
            highlight = highlight ?: throw Util.missingProperty("highlight", "highlight", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: HighLightText?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        this.stringAdapter.toJson(writer, value_.text)
        writer.name("highlight")
        this.booleanAdapter.toJson(writer, value_.highlight)
        writer.endObject()
    }
}
