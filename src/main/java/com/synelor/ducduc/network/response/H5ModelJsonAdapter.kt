/*
 * Converts JSON objects into H5Model and back with Moshi. fromJson records in mask0 which of the
 * three keys were read. If all three were read, it calls the constructor directly. Otherwise it
 * calls the class's defaults constructor by reflection, so absent properties get their declared
 * defaults, and it caches that constructor in constructorRef.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class H5ModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<H5Model>() {
    private val options: JsonReader.Options = JsonReader.Options.of("title", "url", "external")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "title")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "external")

    /**
     * Caches the reflected constructor across calls. Being volatile, a lookup made on one thread
     * is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<H5Model>? = null

    override fun toString(): String = "GeneratedJsonAdapter(H5Model)"

    override fun fromJson(reader: JsonReader): H5Model {
        var title: String? = null
        var url: String? = null
        // Starts as false, so it is never null and external_!! below cannot fail. When the key is
        // absent, this value is passed but ignored in favour of the default.
        var external_: Boolean? = false
        // Bits 0, 1 and 2 stand for title, url and external, and each is cleared when its key is
        // read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped, and a repeated key keeps its last value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    title = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    url = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    // external may not be JSON null, even though the key itself is optional.
                    external_ = this.booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("external_", "external", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means all three bits were cleared. Example: {"title":"a"} leaves mask0 at
        // 0xfffffffe, so the reflective path runs and url and external take their defaults.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            H5Model(
                    title = title,
                    url = url,
                    external = external_!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?: H5Model::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, java.lang.Boolean.TYPE, Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Reflection unboxes the Boolean for the primitive boolean parameter, and mask0
            // selects which positions use defaults.
            localConstructor.newInstance(
                    title, url, external_, mask0, /*DefaultConstructorMarker*/null)
        }
    }

    override fun toJson(writer: JsonWriter, value: H5Model?) {
        // Null values are rejected; a caller that needs to write null must use nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three keys are written every time, with external always as a boolean.
        writer.beginObject()
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value.title)
        writer.name("url")
        this.nullableStringAdapter.toJson(writer, value.url)
        writer.name("external")
        this.booleanAdapter.toJson(writer, value.external)
        writer.endObject()
    }
}
