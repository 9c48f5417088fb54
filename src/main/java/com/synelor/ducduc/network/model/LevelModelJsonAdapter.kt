/*
 * Converts LevelModel to and from a JSON object with the keys "level" and "style", passing each
 * value to a nullable adapter from Moshi. While reading, a bit mask records which keys appeared.
 * If both keys appeared, the constructor is called directly. Otherwise a reflective constructor
 * that takes the mask fills in the defaults for the missing keys. Writing emits both names in a
 * fixed order.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LevelModelJsonAdapter(moshi: Moshi) : JsonAdapter<LevelModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("level", "style")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "level")

    private val nullableStyleModelAdapter: JsonAdapter<StyleModel?> =
        moshi.adapter(StyleModel::class.java, emptySet(), "style")

    /**
     * Caches the reflective constructor after its first lookup. If two threads race here, the
     * lookup simply runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<LevelModel>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("LevelModel").append(')')
    }

    override fun fromJson(reader: JsonReader): LevelModel {
        var level: Int? = null
        var style: StyleModel? = null
        // All bits start set. Seeing "level" clears bit 0 and seeing "style" clears bit 1. For
        // example, JSON with only "level" leaves 0xfffffffe.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    level = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    style = nullableStyleModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown keys are skipped, name and value, so the reader stays positioned on
                    // the next entry.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This value means both low bits were cleared, so every field came from the JSON.
        if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return LevelModel(level, style)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LevelModel> = this.constructorRef ?:
                    LevelModel::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                        StyleModel::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // Bits still set in mask0 tell the constructor which parameters take their defaults.
            // The trailing null fills the marker parameter.
            return localConstructor.newInstance(level, style, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: LevelModel?) {
        // Null is rejected here, so nullable values must go through nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("level")
        nullableIntAdapter.toJson(writer, value.level)
        writer.name("style")
        nullableStyleModelAdapter.toJson(writer, value.style)
        writer.endObject()
    }
}
