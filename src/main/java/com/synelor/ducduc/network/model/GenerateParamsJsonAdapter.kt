/*
 * Converts GenerateParams to and from a JSON object with the keys "generate_model" and "ratio",
 * both handled by one shared nullable String adapter. fromJson clears bit 0 or bit 1 of mask0 as
 * each key is seen and skips unknown keys. When both keys were seen it calls the constructor
 * directly; otherwise it uses a defaults constructor that is looked up once and cached. toJson
 * writes both keys in a fixed order.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GenerateParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GenerateParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("generate_model",
            "ratio")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "generateModel")

    @Volatile
    private var constructorRef: Constructor<GenerateParams>? = null

    /**
     * The capacity 36 matches the length of "GeneratedJsonAdapter(GenerateParams)".
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("GenerateParams").append(')') }

    override fun fromJson(reader: JsonReader): GenerateParams {
        var generateModel: String? = null
        var ratio: String? = null
        // Bits 0 and 1 stand for generate_model and ratio; clearing both gives 0xfffffffc.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    generateModel = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    ratio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property was read: no defaults needed, use the primary constructor
        if (mask0 == 0xfffffffc.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return GenerateParams(generateModel, ratio)
        } else {
            // For example, a body with only "ratio" clears bit 1 and leaves mask0 = 0xfffffffd;
            // bit 0 is still set, so generateModel takes its declared default of null.
            val localConstructor: Constructor<GenerateParams> = this.constructorRef ?:
                    GenerateParams::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            return localConstructor.newInstance(generateModel, ratio, mask0, null)
        }
    }

    /**
     * A null value throws instead of writing JSON null, so a nullSafe() wrapper is needed for that
     * case.
     */
    override fun toJson(writer: JsonWriter, value_: GenerateParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("generate_model")
        nullableStringAdapter.toJson(writer, value_.generateModel)
        writer.name("ratio")
        nullableStringAdapter.toJson(writer, value_.ratio)
        writer.endObject()
    }
}
