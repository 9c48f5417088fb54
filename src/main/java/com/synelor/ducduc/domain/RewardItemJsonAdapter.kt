/*
 * Converts RewardItem to and from a JSON object with the keys number and target_type. Reading
 * walks the object once and sends each key, by its index in the prebuilt options, to a nullable
 * int or string adapter taken from the supplied Moshi instance. Writing emits both keys in a fixed
 * order through the same adapters.
 */
package com.synelor.ducduc.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RewardItemJsonAdapter(moshi: Moshi) : JsonAdapter<RewardItem>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is number and 1 is
     * target_type.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("number", "target_type")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(
        Int::class.javaObjectType, emptySet(), "number"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java, emptySet(), "targetType"
    )

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("RewardItem").append(')')
    }

    override fun fromJson(reader: JsonReader): RewardItem {

        var number: Int? = null
        var targetType: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key missing from the input leaves its field null, and if a key repeats, the last
            // value wins.
            when (reader.selectName(options)) {
                0 -> number = nullableIntAdapter.fromJson(reader)
                1 -> targetType = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RewardItem(
            number = number,
            targetType = targetType,
        )
    }

    override fun toJson(writer: JsonWriter, value: RewardItem?) {
        // A null value is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("number")
        nullableIntAdapter.toJson(writer, value.number)

        writer.name("target_type")
        nullableStringAdapter.toJson(writer, value.targetType)

        writer.endObject()
    }
}
