/*
 * Converts an AppCircleBubbleResponse to and from a JSON object with the keys has_bubble and
 * bubble, nesting the bubble through the Moshi adapter for AppCircleBubble. fromJson reads both
 * keys in any order and skips all others, while toJson always writes both.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppCircleBubbleResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AppCircleBubbleResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("has_bubble", "bubble")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasBubble")

    private val nullableAppCircleBubbleAdapter: JsonAdapter<AppCircleBubble?> =
        moshi.adapter(AppCircleBubble::class.java, emptySet(), "bubble")

    override fun toString(): String = "GeneratedJsonAdapter(AppCircleBubbleResponse)"

    override fun fromJson(reader: JsonReader): AppCircleBubbleResponse {
        reader.beginObject()
        // hasBubble has no default in the class, yet a missing has_bubble key still gives null,
        // because this local stays null and is passed explicitly.
        var hasBubble: Boolean? = null
        var bubble: AppCircleBubble? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> hasBubble = nullableBooleanAdapter.fromJson(reader)
                1 -> bubble = nullableAppCircleBubbleAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return AppCircleBubbleResponse(hasBubble = hasBubble, bubble = bubble)
    }

    override fun toJson(writer: JsonWriter, value: AppCircleBubbleResponse?) {
        // Writing a null response throws; wrap the adapter with nullSafe() to allow null.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("has_bubble")
        nullableBooleanAdapter.toJson(writer, value.hasBubble)
        writer.name("bubble")
        nullableAppCircleBubbleAdapter.toJson(writer, value.bubble)
        writer.endObject()
    }
}
