/*
 * Converts TemplateCorner to and from a JSON object with background_color, label and value keys,
 * all read and written by one shared nullable String adapter. fromJson clears one mask bit per key
 * it sees. Unless all three keys were present, it creates the object through the Kotlin defaults
 * constructor, which is found by reflection and cached for later calls. toJson requires a non-null
 * value and always writes the three keys in the same order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplateCornerJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TemplateCorner>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "background_color",
            "label",
            "value",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "backgroundColor",
        )

    /**
     * Cached defaults constructor, which stays null until a parse first misses one of the three
     * keys.
     */
    @Volatile
    private var constructorRef: Constructor<TemplateCorner>? = null

    override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(").append("TemplateCorner").append(')') }

    override fun fromJson(reader: JsonReader): TemplateCorner {
        var backgroundColor: String? = null
        var label: String? = null
        var value: String? = null
        // Bits 0, 1 and 2 track background_color, label and value. A repeated key just overwrites
        // its variable and clears the same bit again.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    backgroundColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    value = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means all three bits are cleared. Example: JSON with only label gives mask -3
        // (0xfffffffd), so bits 0 and 2 tell the defaults constructor to use the defaults for
        // backgroundColor and value.
        return if (mask0 == 0xfffffff8.toInt()) {
            TemplateCorner(
                backgroundColor = backgroundColor,
                label = label,
                value = value,
            )
        } else {
            val localConstructor: Constructor<TemplateCorner> =
                this.constructorRef ?: TemplateCorner::class.java
                    .getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            localConstructor.newInstance(
                backgroundColor,
                label,
                value,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: TemplateCorner?,
    ) {
        // Writing null directly is refused with a NullPointerException, so a caller that needs to
        // write nulls must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("background_color")
        nullableStringAdapter.toJson(writer, value.backgroundColor)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
