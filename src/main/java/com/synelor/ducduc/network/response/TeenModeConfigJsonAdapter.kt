/*
 * Converts between a JSON object with enable, start_hour and end_hour and a TeenModeConfig.
 * fromJson requires enable and uses a bitmask to track which hours appeared. It calls the
 * constructor directly only when both hours are present, and otherwise uses a cached reflected
 * default-arguments constructor.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TeenModeConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TeenModeConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("enable", "start_hour", "end_hour")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "enable")

    /**
     * The boxed Int type lets a JSON null read as a null hour instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "startHour")

    @Volatile
    private var constructorRef: Constructor<TeenModeConfig>? = null

    override fun toString(): String = "GeneratedJsonAdapter(TeenModeConfig)"

    override fun fromJson(reader: JsonReader): TeenModeConfig {
        var enable: Boolean? = null
        var startHour: Int? = null
        var endHour: Int? = null

        // Cleared bits mark defaulted parameters that were present in the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> enable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enable", "enable", reader)
                // Bit 1 (value 2) is cleared for start_hour and bit 2 (value 4) for end_hour, even
                // when the value is null.
                1 -> { startHour = nullableIntAdapter.fromJson(reader); mask = mask and -3 }
                2 -> { endHour = nullableIntAdapter.fromJson(reader); mask = mask and -5 }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -7 means both bits are cleared. For example, if only start_hour is present the mask is
        // -3, so this branch is skipped and the still-set bit 2 makes endHour default to null.
        if (mask == -7) {
            return TeenModeConfig(
                enable ?: throw Util.missingProperty("enable", "enable", reader),
                startHour,
                endHour,
            )
        }

        // The trailing Int and marker parameters belong to Kotlin's default-arguments constructor,
        // which is looked up once and cached.
        val constructor = constructorRef ?: TeenModeConfig::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType,
            java.lang.Integer::class.java,
            java.lang.Integer::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }

        return constructor.newInstance(
            enable ?: throw Util.missingProperty("enable", "enable", reader),
            startHour,
            endHour,
            mask,
            null,
        )
    }

    /**
     * A null value throws. Every key is written even when its hour is null, and the writer's null
     * setting decides whether such a key appears.
     */
    override fun toJson(writer: JsonWriter, value: TeenModeConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enable"); booleanAdapter.toJson(writer, value.enable)
        writer.name("start_hour"); nullableIntAdapter.toJson(writer, value.startHour)
        writer.name("end_hour"); nullableIntAdapter.toJson(writer, value.endHour)
        writer.endObject()
    }
}
