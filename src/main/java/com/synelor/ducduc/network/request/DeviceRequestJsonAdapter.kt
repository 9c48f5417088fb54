/*
 * Converts DeviceRequest to and from a JSON object with the keys brand, model and alias. brand and
 * model accept null or absence. alias rejects an explicit null, and its absence is tracked in
 * mask0 so that its default can be applied through a reflected constructor, cached in
 * constructorRef. toJson writes all three keys back in a fixed order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DeviceRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeviceRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "brand",
        "model",
        "alias"
    )

    /**
     * One nullable adapter serves both brand and model; the non-null stringAdapter is used only
     * for alias.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "brand")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "alias")

    @Volatile
    private var constructorRef: Constructor<DeviceRequest>? = null

    /**
     * The capacity of 35 is 21 prefix characters, 13 of class name and one parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("DeviceRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): DeviceRequest {
        var brand: String? = null
        var model: String? = null
        var alias: String? = null
        // Bit 2 stands for alias, the third constructor parameter. It is cleared only when alias
        // is read.
        var mask0: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    brand = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    model = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    // An explicit null for alias throws, so a cleared bit 2 guarantees that alias
                    // holds a string.
                    alias = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alias",
                        "alias", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // This branch runs only when bit 2 was cleared, which means alias was set, so the cast
        // cannot see null.
        if (mask0 == 0xfffffffb.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return DeviceRequest(
                brand = brand,
                model = model,
                alias = alias as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<DeviceRequest> = this.constructorRef ?:
            DeviceRequest::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // alias may still be null here. Bit 2 is set in mask0, so the synthetic constructor
            // replaces it with its default.
            return localConstructor.newInstance(
                brand,
                model,
                alias,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DeviceRequest?) {
        // A null value is rejected; nullable values must go through a nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("brand")
        // A null brand is written through the nullable adapter rather than being skipped.
        nullableStringAdapter.toJson(writer, value_.brand)
        writer.name("model")
        nullableStringAdapter.toJson(writer, value_.model)
        writer.name("alias")
        stringAdapter.toJson(writer, value_.alias)
        writer.endObject()
    }
}
