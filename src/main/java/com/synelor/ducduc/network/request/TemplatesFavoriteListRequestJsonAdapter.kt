/*
 * Converts TemplatesFavoriteListRequest to and from a JSON object with the keys number and cursor.
 * fromJson tracks in a bit mask whether cursor appeared. If it did, fromJson calls the primary
 * constructor; if not, it calls a cached reflective constructor that takes the mask, so cursor
 * falls back to its declared default of null. toJson writes both keys in a fixed order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class TemplatesFavoriteListRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TemplatesFavoriteListRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("number", "cursor")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "number")

    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "cursor")

    @Volatile
    private var constructorRef: Constructor<TemplatesFavoriteListRequest>? = null

    override fun toString(): String {
        return StringBuilder(50).append("GeneratedJsonAdapter(").append("TemplatesFavoriteListRequest").append(')').toString()
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): TemplatesFavoriteListRequest {
        // Bit 1 stands for cursor, the second constructor parameter; clearing it records that
        // cursor was present, even when its value is a JSON null.
        var mask0 = -1
        var number: Int? = null
        var cursor: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> number = (intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("number", "number", reader))
                1 -> {
                    cursor = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"number": 5, "cursor": 7} mask0 becomes 0xfffffffd and the primary constructor
        // runs; for {"number": 5} it stays -1 and the else branch is taken.
        if (mask0 == 0xfffffffd.toInt()) {
            return TemplatesFavoriteListRequest(
                 number ?: throw Util.missingProperty("number", "number", reader),
                 cursor
            )
        } else {
            // The looked-up signature is number, cursor, the mask and the marker; the result is
            // stored in constructorRef so later calls reuse it instead of repeating the reflection
            // lookup.
            val localConstructor: Constructor<TemplatesFavoriteListRequest> = this.constructorRef
                ?: TemplatesFavoriteListRequest::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Long::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                number ?: throw Util.missingProperty("number", "number", reader),
                cursor,
                mask0,
                null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: TemplatesFavoriteListRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("number")
        intAdapter.toJson(writer, value_.number)
        writer.name("cursor")
        longAdapter.toJson(writer, value_.cursor)
        writer.endObject()
    }
}
