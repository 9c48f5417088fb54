/*
 * Converts an AppCircleBubble to and from a JSON object with the keys uid, unread_count,
 * expire_time and circle. Each value is delegated to a nullable adapter from the Moshi instance,
 * the circle one handling the nested CircleModel. fromJson accepts the keys in any order and
 * builds the object in one call, and toJson writes them back in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppCircleBubbleJsonAdapter(moshi: Moshi) : JsonAdapter<AppCircleBubble>() {

    /**
     * fromJson's when branches match the indices of these names, so the two must change together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("uid", "unread_count", "expire_time", "circle")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "uid")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "unreadCount")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "expireTime")

    private val nullableCircleModelAdapter: JsonAdapter<CircleModel?> =
        moshi.adapter(CircleModel::class.java, emptySet(), "circle")

    override fun toString(): String = "GeneratedJsonAdapter(AppCircleBubble)"

    override fun fromJson(reader: JsonReader): AppCircleBubble {
        reader.beginObject()
        // An absent key leaves its local null, which equals the class's own null default, so no
        // mask or defaults constructor is needed; a JSON null also yields null.
        var uid: String? = null
        var unreadCount: Int? = null
        var expireTime: Long? = null
        var circle: CircleModel? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> uid = nullableStringAdapter.fromJson(reader)
                1 -> unreadCount = nullableIntAdapter.fromJson(reader)
                2 -> expireTime = nullableLongAdapter.fromJson(reader)
                3 -> circle = nullableCircleModelAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return AppCircleBubble(uid = uid, unreadCount = unreadCount, expireTime = expireTime, circle = circle)
    }

    override fun toJson(writer: JsonWriter, value: AppCircleBubble?) {
        // Null input throws instead of writing JSON null; wrap with nullSafe() for nullable
        // values.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("uid")
        nullableStringAdapter.toJson(writer, value.uid)
        writer.name("unread_count")
        nullableIntAdapter.toJson(writer, value.unreadCount)
        writer.name("expire_time")
        nullableLongAdapter.toJson(writer, value.expireTime)
        writer.name("circle")
        nullableCircleModelAdapter.toJson(writer, value.circle)
        writer.endObject()
    }
}
