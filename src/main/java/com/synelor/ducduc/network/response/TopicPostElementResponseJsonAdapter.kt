/*
 * Reads and writes TopicPostElementResponse as a JSON object with the keys "cursor", "items" and
 * "more", each through a child adapter created once from Moshi. All three keys are required and
 * non-null. A JSON null throws unexpectedNull while the key is read, and a key never seen throws
 * missingProperty once the object ends. Items are parsed through a List<TopicPostElement> adapter,
 * whose elements Moshi reads with the TopicPostElement adapter.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused", "DEPRECATION")
class TopicPostElementResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TopicPostElementResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("cursor", "items", "more")

    /**
     * cursor is read as a JSON number into a Long, so a fractional or out-of-range value fails in
     * the reader.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, kotlin.collections.emptySet(), "cursor")

    /**
     * The list type is non-nullable: a null items value throws, while an empty array gives an
     * empty list.
     */
    private val listOfTopicPostElementAdapter: JsonAdapter<List<TopicPostElement>> = moshi.adapter(Types.newParameterizedType(List::class.java, TopicPostElement::class.java), kotlin.collections.emptySet(), "items")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, kotlin.collections.emptySet(), "more")

    override fun toString(): String {
        // The capacity of 46 equals the length of the appended text.
        return StringBuilder(46).append("GeneratedJsonAdapter(TopicPostElementResponse)").toString()
    }
    override fun fromJson(reader: JsonReader): TopicPostElementResponse = reader.run {
        // These boxed nulls record absence until the missingProperty checks run after the loop.
        var cursor: Long? = null
        var items: List<TopicPostElement>? = null
        var more: Boolean? = null
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> cursor = longAdapter.fromJson(this) ?: throw Util.unexpectedNull("cursor", "cursor",
                        this)
                // Every element passes through the element adapter, so a single element with a
                // missing or null type or content fails the whole response.
                1 -> items = listOfTopicPostElementAdapter.fromJson(this) ?:
                        throw Util.unexpectedNull("items", "items", this)
                2 -> more = booleanAdapter.fromJson(this) ?: throw Util.unexpectedNull("more", "more",
                        this)
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // Example: {"cursor":5,"items":[]} ends with more still null, so the read throws
        // missingProperty for more even though the list parsed.
        return@run TopicPostElementResponse(
            cursor = cursor ?: throw Util.missingProperty("cursor", "cursor", this),
            items = items ?: throw Util.missingProperty("items", "items", this),
            more = more ?: throw Util.missingProperty("more", "more", this)
        )
    }

    /**
     * A null value throws; to allow nulls, register the adapter through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: TopicPostElementResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            // Keys are written in options order, and every value is non-null, so all three keys
            // are always emitted.
            beginObject()
            name("cursor")
            longAdapter.toJson(writer, value_.cursor)
            name("items")
            listOfTopicPostElementAdapter.toJson(writer, value_.items)
            name("more")
            booleanAdapter.toJson(writer, value_.more)
            endObject()
        }
    }
}
