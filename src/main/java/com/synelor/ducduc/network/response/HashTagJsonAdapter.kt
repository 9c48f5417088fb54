/*
 * Reads and writes HashTag as a JSON object for Moshi. fromJson walks the object's keys, fills one
 * local per known key and clears that key's bit in a mask. When every key was seen, it builds
 * HashTag through its plain constructor. Otherwise it uses the Kotlin defaults constructor, found
 * by reflection and cached, which fills the unseen fields with their declared defaults. toJson
 * writes all four keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HashTagJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HashTag>() {
    /**
     * selectName returns the index in this list, so the order here must match the branches 0 to 3
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uid", "type", "name", "cover")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "uid")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "type")

    /**
     * Cached after the first reflective lookup so later decodes skip it.
     */
    @Volatile
    private var constructorRef: Constructor<HashTag>? = null

    public override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("HashTag").append(')')
    }

    public override fun fromJson(reader: JsonReader): HashTag {
        var uid: String? = null
        var type: String? = null
        var name: String? = null
        var cover: String? = null
        // Starts with all bits set; bits 0 to 3 mark uid, type, name and cover as still missing.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // An explicit JSON null for uid fails here, since the uid field is non-null.
                    uid = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    type = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    name = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    cover = this.nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // Example: when only uid and name are present, mask ends as 0xFFFFFFFA; bits 1 and 3 stay
        // set, so the defaults constructor gives type and cover null.
        if (mask == 0xFFFFFFF0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return HashTag(
                uid = uid!!,
                type = type,
                name = name,
                cover = cover
            )
        }
        val localConstructor: Constructor<HashTag> = this.constructorRef ?:
                HashTag::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

        val result: HashTag = localConstructor.newInstance(uid, type, name, cover, mask, null)
        return result
    }

    public override fun toJson(writer: JsonWriter, value_: HashTag?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("uid")
        this.stringAdapter.toJson(writer, value_.uid)
        writer.name("type")
        this.nullableStringAdapter.toJson(writer, value_.type)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.name)
        writer.name("cover")
        this.nullableStringAdapter.toJson(writer, value_.cover)
        writer.endObject()
    }
}
