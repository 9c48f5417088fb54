/*
 * Converts between a JSON object with the keys "circle" and "hot_posts" and a CircleListItem,
 * passing each value to an adapter taken once from the supplied Moshi. fromJson reads the keys in
 * any order and records in a bit mask which ones appeared. It then calls either the plain
 * constructor or a cached reflective one that fills absent keys with their declared defaults.
 * toJson writes both keys back under the same names.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.PostModel
import java.lang.reflect.Constructor

class CircleListItemJsonAdapter(moshi: Moshi) : JsonAdapter<CircleListItem>() {
    /**
     * The position in this list is the number selectName returns, so the when branches in fromJson
     * depend on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("circle", "hot_posts")

    private val nullableCircleModelAdapter: JsonAdapter<CircleModel?> = moshi.adapter(
        CircleModel::class.java,
        emptySet(), "circle"
    )

    private val nullableListOfPostModelAdapter: JsonAdapter<List<PostModel>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, PostModel::class.java),
        emptySet(), "hotPosts"
    )

    @Volatile
    private var constructorRef: Constructor<CircleListItem>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("CircleListItem").append(')')
        }

    override fun fromJson(reader: JsonReader): CircleListItem {
        var circle: CircleModel? = null
        var hotPosts: List<PostModel>? = null
        // Starts as all ones. Bit 0 is cleared when "circle" is read and bit 1 when "hot_posts" is
        // read, so a bit still set marks a key the JSON left out.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // Keys not in options give -1 and are skipped together with their whole value, nested
            // objects included.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // circle
                    circle = nullableCircleModelAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }

                1 -> {
                    // hot_posts
                    hotPosts = nullableListOfPostModelAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
            }
        }
        reader.endObject()

        // 0xfffffffc has only bits 0 and 1 clear, which means both keys appeared. With only
        // "circle" present the mask is 0xfffffffe, so the reflective path runs and hotPosts gets
        // its declared default.
        return if (mask0 == 0xfffffffc.toInt()) {
            CircleListItem(
                circle = circle,
                hotPosts = hotPosts
            )
        } else {
            val localConstructor: Constructor<CircleListItem> =
                this.constructorRef ?: CircleListItem::class.java.getDeclaredConstructor(
                    CircleModel::class.java, List::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            
            localConstructor.newInstance(
                circle,
                hotPosts,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CircleListItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("circle")
        nullableCircleModelAdapter.toJson(writer, value_.circle)
        writer.name("hot_posts")
        nullableListOfPostModelAdapter.toJson(writer, value_.hotPosts)
        writer.endObject()
    }
}
