/*
 * Converts CircleElementPostRequest to and from a JSON object with the keys number, circle,
 * feature, mode, cursor and history. fromJson collects the values in any order, throwing on an
 * explicit null for the four non-null keys. It tracks only feature in mask0, because feature is
 * the one parameter with a default. When feature was present it calls the primary constructor;
 * otherwise it calls a reflected defaults constructor, cached in constructorRef, so that the
 * default of false is applied. toJson always writes all six keys in declaration order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CircleElementPostRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CircleElementPostRequest>() {
    /**
     * Each key's position is the index that selectName returns and the number of its branch in
     * fromJson, from number at 0 to history at 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "number",
        "circle",
        "feature",
        "mode",
        "cursor",
        "history"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "number")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "circle")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "feature")

    /**
     * The boxed Long type lets cursor carry a JSON null, which the constructor accepts as a null
     * Long.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "cursor")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "history")

    @Volatile
    private var constructorRef: Constructor<CircleElementPostRequest>? = null

    /**
     * The capacity of 46 is 21 prefix characters, 24 of class name and one parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("CircleElementPostRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): CircleElementPostRequest {
        // number is boxed so that null can mean the key never appeared, which missingProperty
        // reports after the loop.
        var number: Int? = null
        var circle: String? = null
        var feature: Boolean = false
        var mode: String? = null
        var cursor: Long? = null
        var history: List<String>? = null
        // Only bit 2, the index of feature in the constructor, is ever cleared. A set bit tells
        // the synthetic constructor to use the default for feature.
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
                    number = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number",
                        "number", reader)
                }
                1 -> {
                    circle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("circle",
                        "circle", reader)
                }
                2 -> {
                    feature = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("feature",
                        "feature", reader)
                    // Clearing bit 2 records that feature came from the JSON, so the local value
                    // must be used rather than the default.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode",
                        "mode", reader)
                }
                4 -> {
                    // No null check or mask bit is needed: an absent key and an explicit null both
                    // leave cursor null, and the parameter has no default.
                    cursor = nullableLongAdapter.fromJson(reader)
                }
                5 -> {
                    history = nullableListOfStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // 0xfffffffb is -1 minus 4, meaning feature was read. For example,
        // {"number":10,"circle":"a","mode":"b"} leaves mask0 at -1 and takes the reflective
        // branch.
        if (mask0 == 0xfffffffb.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return CircleElementPostRequest(
                number = number ?: throw Util.missingProperty("number", "number", reader),
                circle = circle ?: throw Util.missingProperty("circle", "circle", reader),
                feature = feature,
                mode = mode ?: throw Util.missingProperty("mode", "mode", reader),
                cursor = cursor,
                history = history
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CircleElementPostRequest> =
                this.constructorRef ?: CircleElementPostRequest::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, String::class.java,
                    Boolean::class.javaPrimitiveType, String::class.java, Long::class.javaObjectType,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The order must match the parameter list in the lookup: the six values, then mask0,
            // then null for the marker. The local feature value of false is ignored while bit 2 is
            // set.
            return localConstructor.newInstance(
                number ?: throw Util.missingProperty("number", "number", reader),
                circle ?: throw Util.missingProperty("circle", "circle", reader),
                feature,
                mode ?: throw Util.missingProperty("mode", "mode", reader),
                cursor,
                history,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CircleElementPostRequest?) {
        // A null value is rejected; nullable values must go through a nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("number")
        intAdapter.toJson(writer, value_.number)
        writer.name("circle")
        stringAdapter.toJson(writer, value_.circle)
        writer.name("feature")
        booleanAdapter.toJson(writer, value_.feature)
        writer.name("mode")
        stringAdapter.toJson(writer, value_.mode)
        writer.name("cursor")
        // A null cursor or history is passed unchanged to the nullable adapters rather than being
        // skipped.
        nullableLongAdapter.toJson(writer, value_.cursor)
        writer.name("history")
        nullableListOfStringAdapter.toJson(writer, value_.history)
        writer.endObject()
    }
}
