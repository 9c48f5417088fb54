/*
 * Reads and writes CircleRecommend as JSON while keeping the data class defaults for keys the
 * payload leaves out. fromJson clears one bit of mask0 for each key it sees. When all four keys
 * were present it calls the normal constructor. Otherwise it passes the mask to the synthetic
 * defaults constructor, found by reflection once and cached in constructorRef. toJson always
 * writes all four keys.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CircleRecommendJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CircleRecommend>() {

    // Cached defaults constructor, used when some fields are absent from the JSON.
    @Volatile
    private var constructorRef: Constructor<CircleRecommend>? = null

    /**
     * Option indices 0 to 3 map to mask bits 0x1, 0x2, 0x4 and 0x8 in fromJson.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("circle", "unread_count", "anchor_post_id", "has_new_content")

    private val nullableCircleModelAdapter: JsonAdapter<CircleModel?> =
            moshi.adapter<CircleModel?>(CircleModel::class.java, emptySet(), "circle")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(),
        "unreadCount")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "anchorPostId")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "hasNewContent")

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("CircleRecommend").append(')') }

    override fun fromJson(reader: JsonReader): CircleRecommend {
        var circle: CircleModel? = null
        var unreadCount: Int? = null
        var anchorPostId: String? = null
        var hasNewContent: Boolean? = null
        // All bits start set, meaning every parameter uses its default until its key is read.
        var `mask0` = -1
        reader.beginObject()
        while (reader.hasNext()) when (reader.selectName(options)) {
            0 -> {
                circle = nullableCircleModelAdapter.fromJson(reader)
                // A key present with JSON null still clears its bit, so the field stays null
                // instead of taking its default.
                `mask0` = `mask0` and 0x0000001.inv()
            }
            1 -> {
                unreadCount = nullableIntAdapter.fromJson(reader)
                `mask0` = `mask0` and 0x0000002.inv()
            }
            2 -> {
                anchorPostId = nullableStringAdapter.fromJson(reader)
                `mask0` = `mask0` and 0x0000004.inv()
            }
            3 -> {
                hasNewContent = nullableBooleanAdapter.fromJson(reader)
                `mask0` = `mask0` and 0x0000008.inv()
            }
            -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
        }
        reader.endObject()
        // Only the low four bits cleared means all keys arrived. Example: JSON with only circle
        // leaves mask 0xfffffffe, so unreadCount becomes 0 and hasNewContent false through the
        // defaults path.
        if (`mask0` == 0xfffffff0.toInt()) {
            return CircleRecommend(
                circle = circle,
                unreadCount = unreadCount,
                anchorPostId = anchorPostId,
                hasNewContent = hasNewContent,
            )
        } else {
            // Concurrent first calls may each look the constructor up; the volatile field makes a
            // stored one visible to later calls.
            val localConstructor: Constructor<CircleRecommend> = this.constructorRef ?:
            CircleRecommend::class.java.getDeclaredConstructor(CircleModel::class.java,
                Int::class.javaObjectType, String::class.java, Boolean::class.javaObjectType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // The trailing mask and null marker match the synthetic constructor's extra int and
            // marker parameters.
            return localConstructor.newInstance(circle, unreadCount, anchorPostId, hasNewContent,
                `mask0`, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CircleRecommend?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("circle")
        nullableCircleModelAdapter.toJson(writer, value_.circle)
        writer.name("unread_count")
        nullableIntAdapter.toJson(writer, value_.unreadCount)
        writer.name("anchor_post_id")
        nullableStringAdapter.toJson(writer, value_.anchorPostId)
        writer.name("has_new_content")
        nullableBooleanAdapter.toJson(writer, value_.hasNewContent)
        writer.endObject()
    }
}
