/*
 * Converts StarFollowRequest to and from a JSON object whose only known key is "items", a list of
 * StarFollowModel. Converting the list elements is handed to a list adapter built once from the
 * Moshi instance. fromJson matches keys against a prebuilt options table, skips any other key, and
 * fails when "items" is null or absent. toJson rejects a null request and always writes the one
 * key.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StarFollowRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StarFollowRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("items")

    private val listOfStarFollowModelAdapter: JsonAdapter<List<StarFollowModel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, StarFollowModel::class.java), emptySet(), "items")


    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("StarFollowRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): StarFollowRequest {
        var items: List<StarFollowModel>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for "items" and -1 for any other key, so an "items" key seen
            // twice keeps only its last list.
            when (reader.selectName(options)) {
                0 -> items = listOfStarFollowModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Items can still be null here only when the key never appeared, because an explicit JSON
        // null already threw inside the loop.
        return StarFollowRequest(
            items = items ?: throw Util.missingProperty("items", "items", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: StarFollowRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("items")
        listOfStarFollowModelAdapter.toJson(writer, value.items)
        writer.endObject()
    }
}
