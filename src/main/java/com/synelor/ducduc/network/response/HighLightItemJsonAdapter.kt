/*
 * Reads and writes HighLightItem as a JSON object for Moshi, mapping the user_name and name keys
 * onto the two list fields through one shared list adapter. Both fields are nullable and have no
 * defaults. fromJson therefore leaves a missing key as null and calls the constructor directly,
 * without the mask and reflection used where defaults exist.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class HighLightItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HighLightItem>() {
    /**
     * The index order must match the branches 0 and 1 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user_name", "name")

    /**
     * The same adapter decodes both fields, since both are nullable lists of HighLightText.
     */
    private val nullableListOfHighLightTextAdapter: JsonAdapter<List<HighLightText>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HighLightText::class.java),
        emptySet(), "userName")

    public override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("HighLightItem")
        append(')')
    }

    public override fun fromJson(reader: JsonReader): HighLightItem {
        var userName: List<HighLightText>? = null
        var name: List<HighLightText>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    userName = this.nullableListOfHighLightTextAdapter.fromJson(reader)
                }
                1 -> {
                    name = this.nullableListOfHighLightTextAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail decoding.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HighLightItem(
            userName = userName,
            name = name
        )
    }

    public override fun toJson(writer: JsonWriter, value_: HighLightItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_name")
        this.nullableListOfHighLightTextAdapter.toJson(writer, value_.userName)
        writer.name("name")
        this.nullableListOfHighLightTextAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
