/*
 * Converts MaterialLibRequest to and from JSON with Moshi. fromJson fills nullable locals from the
 * six known names, skips unknown ones, and records in an Int mask which of the defaulted fields
 * collect, types and history were present. When all three were present, it calls the constructor
 * directly. Otherwise it calls the Kotlin defaults constructor, found by reflection once and
 * cached in constructorRef, with the mask so missing fields take their declared defaults. number,
 * tab and hot have no mask bit and must always appear, and toJson writes all six names in order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MaterialLibRequestJsonAdapter(moshi: Moshi) : JsonAdapter<MaterialLibRequest>() {

    @Volatile
    private var constructorRef: Constructor<MaterialLibRequest>? = null

    /**
     * The index selectName returns comes from this list, so its order must match the when branches
     * 0 to 5.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("number", "collect", "types", "tab", "hot", "history")

    @OptIn(ExperimentalStdlibApi::class)
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "number")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "collect")

    /**
     * newParameterizedType builds List<String> so elements are read and written as strings; types
     * and history share this adapter.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "types")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "tab")

    override fun toString(): String {
        // 40 is the exact result length: 21 for the prefix, 18 for the class name and 1 for the
        // parenthesis.
        val sb = java.lang.StringBuilder(40)
        sb.append("GeneratedJsonAdapter(").append("MaterialLibRequest").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): MaterialLibRequest {
        // Only bits 0x2 (collect), 0x4 (types) and 0x20 (history) get cleared; bits 0x1, 0x8 and
        // 0x10 belong to the required number, tab and hot and stay set.
        var mask = -1

        var number: Int? = null
        // Starts as false rather than null so collect!! cannot fail when the key is absent; its
        // mask bit then stays set, and the defaults constructor substitutes the declared default.
        var collect: Boolean? = false
        var types: List<String>? = null
        var tab: String? = null
        var hot: Boolean? = null
        var history: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    number = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("number", "number", reader)
                }
                1 -> {
                    // A JSON null for collect throws; only an absent key falls back to the
                    // default.
                    collect = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("collect", "collect", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    // An explicit JSON null is kept and clears the bit, so the default null is not
                    // substituted but passed directly.
                    types = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    tab = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("tab", "tab", reader)
                }
                4 -> {
                    hot = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hot", "hot", reader)
                }
                5 -> {
                    history = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // -39 is -1 with 0x2, 0x4 and 0x20 (sum 38) cleared, which holds only when all three
        // defaulted fields were read.
        if (mask == -39) {
            return MaterialLibRequest(
                number ?: throw Util.missingProperty("number", "number", reader),
                collect!!,
                types,
                tab ?: throw Util.missingProperty("tab", "tab", reader),
                hot ?: throw Util.missingProperty("hot", "hot", reader),
                history
            )
        }

        // Some defaulted properties are missing: reflectively invoke the synthetic
        // defaults constructor with the mask so it fills them in.
        var localConstructor = this.constructorRef
        if (localConstructor == null) {
            // MutableList::class.java is java.util.List, the erased type of both List parameters;
            // the trailing Int and marker types are the mask and marker slots of the defaults
            // constructor.
            localConstructor = MaterialLibRequest::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, MutableList::class.java,
                String::class.java, Boolean::class.javaPrimitiveType,
                MutableList::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
        }
        // Example: a body with only number, tab and hot leaves mask at -1, so collect, types and
        // history become false, null and null; a missing required field still throws
        // missingProperty.
        return localConstructor.newInstance(number ?: throw Util.missingProperty("number", "number", reader), collect!!, types, tab ?: throw Util.missingProperty("tab", "tab", reader), hot ?: throw Util.missingProperty("hot", "hot", reader), history, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: MaterialLibRequest?) {
        // Null is rejected; callers that need to write null must wrap this adapter with
        // nullSafe().
        if (value === null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("number")
        intAdapter.toJson(writer, value.number)
        writer.name("collect")
        booleanAdapter.toJson(writer, value.collect)
        writer.name("types")
        nullableListOfStringAdapter.toJson(writer, value.types)
        writer.name("tab")
        stringAdapter.toJson(writer, value.tab)
        writer.name("hot")
        booleanAdapter.toJson(writer, value.hot)
        writer.name("history")
        nullableListOfStringAdapter.toJson(writer, value.history)
        writer.endObject()
    }
}
