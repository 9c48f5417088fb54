/*
 * Converts ListByNameRequest to and from a JSON object with a single required key, name. fromJson
 * skips unknown keys and fails if name is absent or null. toJson writes only that key.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ListByNameRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ListByNameRequest>() {
    /**
     * With a single option, selectName returns 0 for name and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        kotlin.collections.emptySet(), "name")

    public override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ListByNameRequest").append(')')
    }

    public override fun fromJson(reader: JsonReader): ListByNameRequest {
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null here throws unexpectedNull, which is a different error from the
                // missingProperty thrown when the key is absent.
                0 -> name = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("name", "name", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No defaults exist for this type, so the constructor is called directly and needs no mask
        // or cached constructor.
        return ListByNameRequest(
            name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ListByNameRequest?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        this.stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
