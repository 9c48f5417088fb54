/*
 * Converts GeneratePageRequest objects to and from JSON objects with the keys number, types,
 * direction and cursor, using an adapter from the given Moshi instance for each value. fromJson
 * reads keys in any order into local variables and records in a bit mask which of types and cursor
 * appeared. It then builds the object through either the primary constructor or a reflectively
 * found constructor that takes that mask. toJson writes the four keys back in a fixed order, and
 * the only mutable state is the cached reflective constructor.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class GeneratePageRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GeneratePageRequest>() {
    /**
     * selectName returns a key's position in this list, so the when branches in fromJson depend on
     * this order; keys not in the list yield -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("number", "types", "direction",
        "cursor")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "number")

    private val listOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "types")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "direction")

    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "cursor")

    @Volatile
    private var constructorRef: Constructor<GeneratePageRequest>? = null

    override fun toString(): String {
        return StringBuilder(41).append("GeneratedJsonAdapter(").append("GeneratePageRequest").append(')').toString()
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): GeneratePageRequest {
        // Starts with every bit set; clearing bit 1 marks types as present and clearing bit 3
        // marks cursor as present, matching their constructor parameter positions.
        var mask0 = -1
        var number: Int? = null
        var types: List<String>? = null
        var direction: String? = null
        var cursor: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> number = (intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("number", "number", reader))
                1 -> {
                    // An explicit JSON null still clears the bit, so null is passed instead of the
                    // constructor default.
                    types = listOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> direction = (stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("direction", "direction", reader))
                3 -> {
                    cursor = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With both keys present, -1 loses bits 1 and 3 (0x2 and 0x8) and equals 0xfffffff5. If
        // cursor came but types did not, mask0 is 0xfffffff7, bit 1 stays set, and the else branch
        // lets types take its default.
        if (mask0 == 0xfffffff5.toInt()) {
            // Every parameter with a default value was present, so invoke the
            // primary constructor.
            return GeneratePageRequest(
                number ?: throw Util.missingProperty("number", "number", reader),
                types,
                direction ?: throw Util.missingProperty("direction", "direction", reader),
                cursor
            )
        } else {
            // At least one parameter with a default value was absent, so use the
            // cached synthetic constructor that takes the mask of absent parameters.
            val localConstructor: Constructor<GeneratePageRequest> = this.constructorRef
                ?: GeneratePageRequest::class.java.getDeclaredConstructor(Int::class.java,
                    List::class.java, String::class.java, Long::class.javaObjectType, Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            return localConstructor.newInstance(
                number ?: throw Util.missingProperty("number", "number", reader),
                types,
                direction ?: throw Util.missingProperty("direction", "direction", reader),
                cursor,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: GeneratePageRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("number")
        intAdapter.toJson(writer, value_.number)
        writer.name("types")
        listOfStringAdapter.toJson(writer, value_.types)
        writer.name("direction")
        stringAdapter.toJson(writer, value_.direction)
        writer.name("cursor")
        longAdapter.toJson(writer, value_.cursor)
        writer.endObject()
    }
}
