/*
 * Converts between the recommendation feed JSON object and PostsRecommendResponse using Moshi's
 * streaming API. fromJson matches keys through the options table and hands each value to a child
 * adapter. It records in a bit mask which of the optional keys cursor, more and extra appeared.
 * When all three appear, the primary constructor is called. Otherwise the default-argument
 * constructor is found by reflection, cached in constructorRef and given the mask, so absent keys
 * take their defaults. toJson writes the four keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PostsRecommendResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostsRecommendResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("items", "cursor",
            "more", "extra")

    /**
     * Each element of items is decoded by whatever adapter moshi supplies for PostsRecommendItem.
     */
    private val listOfPostsRecommendItemAdapter: JsonAdapter<List<PostsRecommendItem>> = 	                                  moshi.adapter(Types.newParameterizedType(MutableList::class.java,
	    PostsRecommendItem::class.java), emptySet(), "items")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
	    "cursor")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
	    emptySet(), "more")

    private val nullablePostsRecommendExtraAdapter: JsonAdapter<PostsRecommendExtra?> =
        moshi.adapter(PostsRecommendExtra::class.java, emptySet(), "extra")

    @Volatile
    private var constructorRef: Constructor<PostsRecommendResponse>? = null

    /**
     * 44 is the exact length of the result: 21 for the prefix, 22 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("PostsRecommendResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PostsRecommendResponse {
        var items: List<PostsRecommendItem>? = null
        // 0L is only a placeholder for the primitive. If cursor is absent, its mask bit stays set
        // and the constructor substitutes the declared default.
        var cursor: Long = 0L
        var more: Boolean? = null
        var extra: PostsRecommendExtra? = null
        // Bits 0x2, 0x4 and 0x8 track cursor, more and extra. Bit 0, for items, is never cleared.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    items = listOfPostsRecommendItemAdapter.fromJson(reader)
                    if (items == null) {
                        throw Util.unexpectedNull("items", "items", reader)
                    }
                }
                1 -> {
                    // cursor may be absent but not null, so an explicit JSON null throws. more and
                    // extra accept null and still clear their bits.
                    cursor = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cursor",
		            "cursor", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    more = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    extra = nullablePostsRecommendExtraAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
            }
        }
        reader.endObject()
        // For example, {"items":[],"cursor":5} clears only 0x2 and leaves mask at 0x2.inv(). That
        // differs from 0xe.inv(), so the else branch runs and more and extra get their defaults.
        if (mask == 0xe.inv()) {
            if (items == null) {
                throw Util.missingProperty("items", "items", reader)
            }
            return PostsRecommendResponse(
                items = items,
                cursor = cursor,
                more = more,
                extra = extra
            )
        } else {
            // The parameters are the four properties followed by the Int mask and the marker type,
            // as in the constructor Kotlin generates for default arguments.
            val localConstructor: Constructor<PostsRecommendResponse> =
                this.constructorRef ?: PostsRecommendResponse::class.java.getDeclaredConstructor(
                List::class.java,
                Long::class.java,
                Boolean::class.javaObjectType,
                PostsRecommendExtra::class.java,
		        Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // items has no default, so a missing items throws in either branch.
            if (items == null) {
                throw Util.missingProperty("items", "items", reader)
            }
            return localConstructor.newInstance(
                items,
                cursor,
                more,
                extra,
                mask,
                null
            )
        }
    }

    /**
     * Null is rejected. cursor is always written as a number, and the other keys are written
     * through their adapters.
     */
    override fun toJson(writer: JsonWriter, value_: PostsRecommendResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("items")
        listOfPostsRecommendItemAdapter.toJson(writer, value_.items)
        writer.name("cursor")
        longAdapter.toJson(writer, value_.cursor)
        writer.name("more")
        nullableBooleanAdapter.toJson(writer, value_.more)
        writer.name("extra")
        nullablePostsRecommendExtraAdapter.toJson(writer, value_.extra)
        writer.endObject()
    }
}
