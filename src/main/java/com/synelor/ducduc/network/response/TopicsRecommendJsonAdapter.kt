/*
 * Reads and writes TopicsRecommend, whose four keys are all optional. fromJson decodes each known
 * key with its own nullable adapter and clears that key's bit in mask. It then either calls the
 * constructor directly or passes the mask to Kotlin's defaults constructor, which is cached in
 * constructorRef, so unseen properties take their declared defaults. toJson hands all four
 * properties to their adapters.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TopicsRecommendJsonAdapter(moshi: Moshi) : JsonAdapter<TopicsRecommend>() {

    private val options = JsonReader.Options.of("topic", "unread_count", "anchor_post_id", "has_new_content")
    private val topicAdapter = moshi.adapter<TopicModel?>(TopicModel::class.java, emptySet(), "topic")
    /**
     * Uses the boxed Int type, so the adapter can yield null, which matches the nullable property.
     */
    private val unreadCountAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "unreadCount")
    private val anchorPostIdAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "anchorPostId")
    private val hasNewContentAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "hasNewContent")

    @Volatile
    private var constructorRef: Constructor<TopicsRecommend>? = null

    override fun fromJson(reader: JsonReader): TopicsRecommend {
        var topic: TopicModel? = null
        var unreadCount: Int? = null
        var anchorPostId: String? = null
        var hasNewContent: Boolean? = null
        // Bits 0 to 3 stand for topic, unreadCount, anchorPostId and hasNewContent, and a set bit
        // means "use the default".
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { topic = topicAdapter.fromJson(reader); mask = mask and 1.inv() }
                // An explicit null unread_count still clears bit 1, so the property becomes null
                // rather than the default of 0.
                1 -> { unreadCount = unreadCountAdapter.fromJson(reader); mask = mask and 2.inv() }
                2 -> { anchorPostId = anchorPostIdAdapter.fromJson(reader); mask = mask and 4.inv() }
                3 -> { hasNewContent = hasNewContentAdapter.fromJson(reader); mask = mask and 8.inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // All fields present: call the primary constructor directly
        if (mask == -16) {
            // The value -1 with bits 0 to 3 cleared is -16.
            return TopicsRecommend(topic, unreadCount, anchorPostId, hasNewContent)
        }

        // Otherwise let the defaults constructor fill in the missing fields
        val ctor = constructorRef ?: TopicsRecommend::class.java
            .getDeclaredConstructor(TopicModel::class.java, Int::class.javaObjectType, String::class.java, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { constructorRef = it }

        // Example: if only topic is present, mask is -2, so unreadCount becomes 0, anchorPostId
        // becomes null and hasNewContent becomes false.
        return ctor.newInstance(topic, unreadCount, anchorPostId, hasNewContent, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: TopicsRecommend?) {
        // A null value throws instead of writing JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written in this fixed order, whatever order they were read in.
        writer.name("topic"); topicAdapter.toJson(writer, value.topic)
        writer.name("unread_count"); unreadCountAdapter.toJson(writer, value.unreadCount)
        writer.name("anchor_post_id"); anchorPostIdAdapter.toJson(writer, value.anchorPostId)
        writer.name("has_new_content"); hasNewContentAdapter.toJson(writer, value.hasNewContent)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(TopicsRecommend)"
}
