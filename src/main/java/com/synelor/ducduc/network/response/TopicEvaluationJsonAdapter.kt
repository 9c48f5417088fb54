/*
 * Converts TopicEvaluation objects to and from JSON objects for Moshi, mapping seven wire keys
 * onto properties that are all nullable. fromJson reads the keys in any order and records which
 * ones appeared in a bit mask. If every key was present it calls the primary constructor directly;
 * otherwise it calls a reflective defaults constructor so that Kotlin default values fill the
 * gaps. That constructor is looked up once and cached in a field shared across calls. toJson
 * writes the same seven keys back in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TopicEvaluationJsonAdapter(moshi: Moshi) : JsonAdapter<TopicEvaluation>() {
    /**
     * The order of these names fixes the indexes that selectName returns, and the when branches in
     * fromJson match on those indexes, so a new key must be appended and given its own branch and
     * mask bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hang", "top", "superman",
            "npc", "la", "mine", "sum_number")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "hang")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter<String?>(String::class.java, emptySet(), "mine")

    /**
     * Caches the defaults constructor. It is volatile so a value stored by one thread is visible
     * to others, and two threads racing on first use each look it up and store an equivalent
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<TopicEvaluation>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("TopicEvaluation").append(')')
    }

    override fun fromJson(reader: JsonReader): TopicEvaluation? {
        var result: TopicEvaluation? = null
        // Starts with all bits set, and each key read clears one bit (hang 1, top 2, up to
        // sum_number 0x40), so a bit still set means that property was absent from the JSON.
        var mask0 = -1
        reader.beginObject()
        var hang: Int? = null
        var top: Int? = null
        var superman: Int? = null
        var npc: Int? = null
        var la: Int? = null
        var mine: String? = null
        var sumNumber: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    hang = nullableIntAdapter.fromJson(reader)
                    // A key given an explicit null still clears its bit, so null is passed instead
                    // of the property's default.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    top = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    superman = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    npc = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    la = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    mine = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    sumNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // All seven properties were present, so no defaults need to be applied.
        if (mask0 == -128) {
            result = TopicEvaluation(hang, top, superman, npc, la, mine, sumNumber)
        } else {
            val localConstructor: Constructor<TopicEvaluation>? = this.constructorRef
            val constructor = localConstructor ?: TopicEvaluation::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    String::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // For example, if only hang and top are present, mask0 = -1 and ~1 and ~2 = -4. Bits 4
            // through 0x40 stay set, so the constructor substitutes defaults for superman, npc,
            // la, mine and sum_number, and the trailing null fills the marker parameter.
            result = constructor.newInstance(hang, top, superman, npc, la, mine, sumNumber,
                    mask0, null)
        }
        return result
    }

    override fun toJson(writer: JsonWriter, value: TopicEvaluation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hang")
        nullableIntAdapter.toJson(writer, value.hang)
        writer.name("top")
        nullableIntAdapter.toJson(writer, value.top)
        writer.name("superman")
        nullableIntAdapter.toJson(writer, value.superman)
        writer.name("npc")
        nullableIntAdapter.toJson(writer, value.npc)
        writer.name("la")
        nullableIntAdapter.toJson(writer, value.la)
        writer.name("mine")
        nullableStringAdapter.toJson(writer, value.mine)
        writer.name("sum_number")
        nullableIntAdapter.toJson(writer, value.sumNumber)
        writer.endObject()
    }
}
