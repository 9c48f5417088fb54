/*
 * Converts SystemMessageListRequest to and from JSON with keys number, type and history, applying
 * the class's Kotlin defaults when keys are missing. fromJson records in a bitmask which of the
 * keys that have defaults were seen. When both were present, it calls the primary constructor.
 * Otherwise it calls the synthetic defaults constructor through a cached reflective handle, and
 * Kotlin fills in the missing values. The type key is always required.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SystemMessageListRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SystemMessageListRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("number", "type", "history")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "number")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "history")

    /**
     * Volatile, so a constructor cached by one thread is visible to the others; it is looked up on
     * the first read that needs defaults.
     */
    @Volatile
    private var constructorRef: Constructor<SystemMessageListRequest>? = null

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("SystemMessageListRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): SystemMessageListRequest {
        // The 0 is only a placeholder; when the key is absent, its bit stays set and the defaults
        // constructor substitutes 8.
        var number: Int? = 0
        var type: String? = null
        var history: List<String>? = null

        // Bit 0 tracks number and bit 2 tracks history, and a set bit means "use the default"; bit
        // 1 belongs to type, which has no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    number = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number", reader)
                    mask0 = mask0 and -2
                }
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                2 -> {
                    // An explicit null is accepted here and still clears the bit, so history is
                    // taken as given rather than defaulted.
                    history = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and -5
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -1 with bits 0 and 2 cleared equals -6, meaning both number and history appeared, so no
        // defaults are needed.
        if (mask0 == -6) {
            return SystemMessageListRequest(
                number = number!!,
                type = type ?: throw Util.missingProperty("type", "type", reader),
                history = history
            )
        }

        val localConstructor: Constructor<SystemMessageListRequest> = constructorRef
            ?: SystemMessageListRequest::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, String::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        // Example: {"type":"a"} leaves mask0 at -1, so number becomes 8 and history becomes null;
        // the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            number,
            type ?: throw Util.missingProperty("type", "type", reader),
            history,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: SystemMessageListRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("number")
        intAdapter.toJson(writer, value.number)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("history")
        nullableListOfStringAdapter.toJson(writer, value.history)
        writer.endObject()
    }
}
