/*
 * Converts StarUserInfoRequest to and from a JSON object with keys birth_year, gender, name,
 * avatar and stars. The four string fields share one string adapter, and stars uses a
 * list-of-string adapter; both are taken from Moshi at construction. fromJson collects each value
 * into a local nullable slot and builds the object only when all five are present and non-null.
 * toJson writes all five keys in a fixed order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StarUserInfoRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StarUserInfoRequest>() {

    /**
     * These positions are the indexes that selectName returns, so the when branches in fromJson
     * must follow this same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("birth_year", "gender", "name", "avatar", "stars")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "birthYear")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "stars")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("StarUserInfoRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): StarUserInfoRequest {
        var birthYear: String? = null
        var gender: String? = null
        var name: String? = null
        var avatar: String? = null
        var stars: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws unexpectedNull at once: {"birth_year":null} fails
                // here, before any later keys are read.
                0 -> birthYear = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("birthYear", "birth_year", reader)
                1 -> gender = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gender", "gender", reader)
                2 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                3 -> avatar = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avatar", "avatar", reader)
                4 -> stars = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stars", "stars", reader)
                -1 -> {
                    // An unknown key's name and value are both consumed, so the loop stays aligned
                    // with the stream.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Arguments are checked from top to bottom, so for an empty object {} the error names
        // birthYear first.
        return StarUserInfoRequest(
            birthYear = birthYear ?: throw Util.missingProperty("birthYear", "birth_year", reader),
            gender = gender ?: throw Util.missingProperty("gender", "gender", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            avatar = avatar ?: throw Util.missingProperty("avatar", "avatar", reader),
            stars = stars ?: throw Util.missingProperty("stars", "stars", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: StarUserInfoRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("birth_year")
        stringAdapter.toJson(writer, value.birthYear)
        writer.name("gender")
        stringAdapter.toJson(writer, value.gender)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("avatar")
        stringAdapter.toJson(writer, value.avatar)
        writer.name("stars")
        listOfStringAdapter.toJson(writer, value.stars)
        writer.endObject()
    }
}
