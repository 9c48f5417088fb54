/*
 * Reads and writes StarGroup JSON by matching field names by hand. fromJson reads each known field
 * and clears one bit of mask0 for every field it sees. If all three fields appeared, it calls the
 * primary constructor directly. Otherwise it calls the synthetic defaults constructor, so missing
 * fields get their declared defaults. toJson always writes all three names, including null values.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class StarGroupJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StarGroup>() {
    /**
     * The index order fixes the when branches in fromJson: 0 is uid, 1 is name and 2 is stars.
     */
    private val options: Options = Options.of("uid", "name", "stars")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "uid")

    private val nullableListOfStarModelAdapter: JsonAdapter<List<StarModel>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, StarModel::class.java), emptySet(),
            "stars")

    /**
     * The reflective lookup of the defaults constructor is cached here. If two threads race, the
     * lookup simply runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<StarGroup>? = null

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("StarGroup").append(')')
    }

    override fun fromJson(reader: JsonReader): StarGroup? {
        var uid: String? = null
        var name: String? = null
        var stars: List<StarModel>? = null
        // mask0 starts as all ones; a bit still set at the end means that field was absent and
        // must take its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    uid = nullableStringAdapter.fromJson(reader)
                    mask0 = (1 shl 0).inv() and mask0
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = (1 shl 1).inv() and mask0
                }
                2 -> {
                    stars = nullableListOfStarModelAdapter.fromJson(reader)
                    mask0 = (1 shl 2).inv() and mask0
                }
                -1 -> {
                    // selectName returned -1, so the key matches none of the options; both the key
                    // and its value are discarded.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: when all three keys are present, bits 0–2 are cleared and mask0 is 0xfffffff8,
        // so the plain constructor runs. When "name" is missing, bit 1 stays set, mask0 is
        // 0xfffffffa, and the else branch runs.
        return if (mask0 == 0xfffffff8.toInt()) {
            StarGroup(
                uid = uid,
                name = name,
                stars = stars
            )
        } else {
            val localConstructor: Constructor<StarGroup> = this.constructorRef
                    ?: StarGroup::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The defaults constructor uses the mask to pick which arguments to replace with
            // defaults; the trailing null fills its marker parameter.
            localConstructor.newInstance(
                uid,
                name,
                stars,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null; callers need nullSafe() for
     * nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: StarGroup?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uid")
        nullableStringAdapter.toJson(writer, value_.uid)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("stars")
        nullableListOfStarModelAdapter.toJson(writer, value_.stars)
        writer.endObject()
    }
}
