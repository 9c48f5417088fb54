/*
 * Reads and writes AppConfigResponse as a JSON object keyed by the four publish guide bubble
 * names. Reading matches each name against a prebuilt option table, decodes it with a shared
 * nullable adapter and skips unknown keys. Writing emits all four keys in fixed order and passes
 * nulls on to the field adapters.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppConfigResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppConfigResponse>() {

    /**
     * The index order here is what the when branches 0 to 3 in fromJson rely on; reordering names
     * would send values to the wrong fields.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("publish_guide_bubble_image_light",
            "publish_guide_bubble_image_dark", "publish_guide_bubble_lifespan",
            "publish_guide_bubble_delay")

    /**
     * One adapter serves both image fields; the name string only labels it in Moshi's error
     * messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "publishGuideBubbleImageLight")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "publishGuideBubbleLifeSpan")

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("AppConfigResponse").append(')') }

    override fun fromJson(reader: JsonReader): AppConfigResponse {
        var publishGuideBubbleImageLight: String? = null
        var publishGuideBubbleImageDark: String? = null
        var publishGuideBubbleLifeSpan: Int? = null
        var publishGuideBubbleDelay: Int? = null
        reader.beginObject()
        // selectName returns the option index, or -1 for a name not in the table.
        while (reader.hasNext()) when (reader.selectName(options)) {
            0 -> publishGuideBubbleImageLight = nullableStringAdapter.fromJson(reader)
            1 -> publishGuideBubbleImageDark = nullableStringAdapter.fromJson(reader)
            2 -> publishGuideBubbleLifeSpan = nullableIntAdapter.fromJson(reader)
            3 -> publishGuideBubbleDelay = nullableIntAdapter.fromJson(reader)
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                // Skipping the value too keeps the reader positioned at the next name.
                reader.skipValue()
            }
        }
        reader.endObject()
        // Keys absent from the JSON leave their field null, and the getters apply defaults later.
        return AppConfigResponse(
            publishGuideBubbleImageLight = publishGuideBubbleImageLight,
            publishGuideBubbleImageDark = publishGuideBubbleImageDark,
            publishGuideBubbleLifeSpan = publishGuideBubbleLifeSpan,
            publishGuideBubbleDelay = publishGuideBubbleDelay,
        )
    }

    override fun toJson(writer: JsonWriter, value_: AppConfigResponse?) {
        // Null is rejected rather than written as JSON null; nullSafe() wraps this adapter for
        // that case.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("publish_guide_bubble_image_light")
        nullableStringAdapter.toJson(writer, value_.publishGuideBubbleImageLight)
        writer.name("publish_guide_bubble_image_dark")
        nullableStringAdapter.toJson(writer, value_.publishGuideBubbleImageDark)
        writer.name("publish_guide_bubble_lifespan")
        nullableIntAdapter.toJson(writer, value_.publishGuideBubbleLifeSpan)
        writer.name("publish_guide_bubble_delay")
        nullableIntAdapter.toJson(writer, value_.publishGuideBubbleDelay)
        writer.endObject()
    }
}
