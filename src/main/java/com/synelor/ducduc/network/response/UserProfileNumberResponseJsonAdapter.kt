/*
 * Converts UserProfileNumberResponse to and from JSON, reading five optional integer counts
 * through one shared nullable-Int adapter. fromJson clears one mask bit for each key it sees. If
 * all five keys appear it calls the constructor directly; otherwise it uses the defaults
 * constructor, found by reflection once and cached, so each absent count takes its default of
 * null. toJson writes all five keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserProfileNumberResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserProfileNumberResponse>() {
    /**
     * Indices 0 to 4 here match the when branches and the mask bits 0x1 to 0x10. Reordering keys
     * means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("post_number",
            "comment_number",
            "collect_number",
            "asset_number",
            "topic_number")

    private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "postNumber")

    /**
     * Set on the first read that lacks a key and reused after that; volatile so other threads see
     * the stored value.
     */
    @Volatile
    private var constructorRef: Constructor<UserProfileNumberResponse>? = null

    /**
     * Capacity 47 is the exact length: 21 for "GeneratedJsonAdapter(", 25 for the class name, 1
     * for ")".
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("UserProfileNumberResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): UserProfileNumberResponse {
        var postNumber: Int? = null
        var commentNumber: Int? = null
        var collectNumber: Int? = null
        var assetNumber: Int? = null
        var topicNumber: Int? = null
        // All bits start set; a bit still set at the end marks a count the defaults constructor
        // should fill in.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    postNumber = nullableIntAdapter.fromJson(reader)
                    // An explicit JSON null also clears the bit. The result is the same as an
                    // absent key, because the default is null too.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    commentNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    collectNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    assetNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    topicNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property was present in the JSON, so no defaults are needed.
        if (mask0 == -32) {
            // Reached only when the low five bits are all cleared: -1 minus 0x1F (31) is -32.
            return UserProfileNumberResponse(
                    postNumber = postNumber,
                    commentNumber = commentNumber,
                    collectNumber = collectNumber,
                    assetNumber = assetNumber,
                    topicNumber = topicNumber
            )
        } else {
            // Example: {"post_number":3} leaves mask0 at -2, so bits 1 to 4 make the other four
            // counts take their null defaults. The types must be the five boxed Ints, then the int
            // mask and the marker.
            val localConstructor: Constructor<UserProfileNumberResponse> =
                this.constructorRef ?: UserProfileNumberResponse::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                      this.constructorRef = it
                    }
            return localConstructor.newInstance(
                postNumber,
                commentNumber,
                collectNumber,
                assetNumber,
                topicNumber,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserProfileNumberResponse?) {
        // A null value is rejected; callers that need to write null must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("post_number")
        nullableIntAdapter.toJson(writer, value_.postNumber)
        writer.name("comment_number")
        nullableIntAdapter.toJson(writer, value_.commentNumber)
        writer.name("collect_number")
        nullableIntAdapter.toJson(writer, value_.collectNumber)
        writer.name("asset_number")
        nullableIntAdapter.toJson(writer, value_.assetNumber)
        writer.name("topic_number")
        nullableIntAdapter.toJson(writer, value_.topicNumber)
        writer.endObject()
    }
}
