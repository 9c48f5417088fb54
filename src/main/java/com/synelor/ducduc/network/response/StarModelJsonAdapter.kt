/*
 * Converts StarModel to and from a JSON object with the keys uid, avatar and name, each read and
 * written as a nullable string through one shared Moshi adapter. fromJson records in a bitmask
 * which keys appeared. If any key is absent, it builds the object through the Kotlin
 * default-argument constructor so that those properties take their declared defaults. The
 * reflected constructor is cached in constructorRef for later calls.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StarModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StarModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("uid", "avatar", "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "uid")

    @Volatile
    private var constructorRef: Constructor<StarModel>? = null

    /**
     * The capacity of 31 is the exact length of the label built below.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("StarModel").append(')')
    }

    override fun fromJson(reader: JsonReader): StarModel {
        var uid: String? = null
        var avatar: String? = null
        var name: String? = null
        // All bits start set, and reading a key clears its bit, so a bit that is still set means
        // that key was absent; an explicit JSON null still clears the bit, so the property stays
        // null instead of taking its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside options come back as -1 and are skipped along with their
                    // values, so extra fields do not fail decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    uid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 is -1 with bits 0 to 2 cleared, meaning all three keys were present; for
        // example, JSON with only uid gives 0xfffffffe, so the else branch lets avatar and name
        // take their defaults.
        if (mask0 == 0xfffffff8.toInt()) {
            return StarModel(
                uid = uid,
                avatar = avatar,
                name = name
            )
        } else {
            // The parameter types must follow StarModel's constructor order, followed by the int
            // mask and the marker.
            val localConstructor = constructorRef
                ?: StarModel::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).apply { constructorRef = this }
            return localConstructor.newInstance(
                uid,
                avatar,
                name,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: StarModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uid")
        nullableStringAdapter.toJson(writer, value_.uid)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
