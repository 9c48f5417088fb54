/*
 * Reads and writes TopicsAndCirclesContent, where both keys are optional. fromJson records in a
 * bit mask which keys appeared. If both are present, it calls the constructor directly. Otherwise
 * it calls Kotlin's defaults constructor, which fills each unseen property with its declared
 * default. That constructor is found by reflection once and then cached in constructorRef.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TopicsAndCirclesContentJsonAdapter(moshi: Moshi) : JsonAdapter<TopicsAndCirclesContent>() {

    private val options = JsonReader.Options.of("circles", "topic_top")
    private val circlesAdapter = moshi.adapter<List<CircleRecommend>?>(
        Types.newParameterizedType(List::class.java, CircleRecommend::class.java),
        emptySet(),
        "circles",
    )
    private val topTopicAdapter = moshi.adapter<TopicsRecommend?>(TopicsRecommend::class.java, emptySet(), "topTopic")

    /**
     * Volatile, so a constructor cached by one thread is visible to others; two threads racing
     * here only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TopicsAndCirclesContent>? = null

    override fun fromJson(reader: JsonReader): TopicsAndCirclesContent {
        var circles: List<CircleRecommend>? = null
        var topTopic: TopicsRecommend? = null
        // Each set bit means "use the default": bit 0 is circles and bit 1 is topTopic.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    circles = circlesAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    topTopic = topTopicAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All fields present: call the primary constructor directly
        if (mask == -4) {
            // The value -1 with bits 0 and 1 cleared is -4.
            return TopicsAndCirclesContent(circles, topTopic)
        }

        // Otherwise let the defaults constructor fill in the missing fields
        val ctor = constructorRef ?: TopicsAndCirclesContent::class.java
            .getDeclaredConstructor(
                List::class.java,
                TopicsRecommend::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }

        // Example: if only circles is present, mask is -2, so bit 1 stays set and topTopic takes
        // its default of null. The trailing null fills the marker parameter.
        return ctor.newInstance(circles, topTopic, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: TopicsAndCirclesContent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("circles")
        circlesAdapter.toJson(writer, value.circles)
        writer.name("topic_top")
        topTopicAdapter.toJson(writer, value.topTopic)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(TopicsAndCirclesContent)"
}
