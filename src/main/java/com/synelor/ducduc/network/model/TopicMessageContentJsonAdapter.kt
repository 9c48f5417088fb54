/*
 * Reads and writes a TopicMessageContent as a JSON object with the keys name, cover, description,
 * result and current_topic, mapping current_topic to the currentTopic property. fromJson gathers
 * values into locals and builds the object only after the closing brace is consumed. toJson writes
 * the same five keys in a fixed order. Both delegate adapters are taken from the Moshi instance
 * passed in, so how a TopicModel is read depends on what that instance has registered.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.synelor.ducduc.network.response.TopicModel

class TopicMessageContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TopicMessageContent>() {

    /**
     * The position of each key is the index selectName returns, so the when branches in fromJson
     * must follow this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "cover", "description", "result", "current_topic")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    private val nullableTopicModelAdapter: JsonAdapter<TopicModel?> =
        moshi.adapter(TopicModel::class.java, emptySet(), "currentTopic")

    /**
     * The capacity of 41 is the exact length of the result: 21 characters of prefix, 19 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("TopicMessageContent").append(')')
        }

    override fun fromJson(reader: JsonReader): TopicMessageContent {
        reader.beginObject()
        var name: String? = null
        var cover: String? = null
        var description: String? = null
        var result: String? = null
        var currentTopic: TopicModel? = null
        while (reader.hasNext()) {
            // If a key appears twice, its last value wins. A missing key or a JSON null leaves its
            // property null, so an empty object yields all five nulls.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> cover = nullableStringAdapter.fromJson(reader)
                2 -> description = nullableStringAdapter.fromJson(reader)
                3 -> result = nullableStringAdapter.fromJson(reader)
                4 -> currentTopic = nullableTopicModelAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return TopicMessageContent(
            name = name,
            cover = cover,
            description = description,
            result = result,
            currentTopic = currentTopic
        )
    }

    /**
     * A null argument is refused rather than written out. Any other value always gets all five
     * keys, in the order the options list them.
     */
    override fun toJson(writer: JsonWriter, value_: TopicMessageContent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("cover")
        nullableStringAdapter.toJson(writer, value_.cover)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("result")
        nullableStringAdapter.toJson(writer, value_.result)
        writer.name("current_topic")
        nullableTopicModelAdapter.toJson(writer, value_.currentTopic)
        writer.endObject()
    }
}
