/*
 * Reads and writes TopicPostElement as a JSON object with the keys "type" and "content", handing
 * each value to a child adapter fetched from Moshi once, at construction. Both properties are
 * required. There is no default mask or reflective constructor here, so an absent key or a JSON
 * null for either one fails the read.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.PostModel

@Suppress("unused", "DEPRECATION")
class TopicPostElementJsonAdapter(moshi: Moshi) : JsonAdapter<TopicPostElement>() {
    /**
     * Index 0 is type and index 1 is content, matching the branches of selectName below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "type")

    private val postModelAdapter: JsonAdapter<PostModel> = moshi.adapter(PostModel::class.java, kotlin.collections.emptySet(), "content")

    /**
     * The capacity of 38 equals the length of the appended text.
     */
    override fun toString(): String {
        return StringBuilder(38).append("GeneratedJsonAdapter(TopicPostElement)").toString()
    }
    override fun fromJson(reader: JsonReader): TopicPostElement = reader.run {
        // Here null means the key has not been seen yet, which missingProperty checks after the
        // loop.
        var type: String? = null
        var content: PostModel? = null
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                // An explicit JSON null throws unexpectedNull here, while an absent key is caught
                // later by missingProperty. If a key repeats, the last value wins.
                0 -> type = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull("type", "type",
                        this)
                1 -> content = postModelAdapter.fromJson(this) ?: throw Util.unexpectedNull("content",
                        "content", this)
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // Example: {"type":"post"} ends with content still null, so the read throws
        // missingProperty for content.
        return@run TopicPostElement(
            type = type ?: throw Util.missingProperty("type", "type", this),
            content = content ?: throw Util.missingProperty("content", "content", this)
        )
    }

    /**
     * A null value throws; to allow nulls, register the adapter through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: TopicPostElement?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            // Writes both keys in options order; neither value can be null.
            beginObject()
            name("type")
            stringAdapter.toJson(writer, value_.type)
            name("content")
            postModelAdapter.toJson(writer, value_.content)
            endObject()
        }
    }
}
