/*
 * Moshi adapter for UnknownSearchResultModel, where kind, id and highlights all have defaults.
 * fromJson clears one mask bit per key read. It uses the plain constructor only when all three
 * keys appeared, and otherwise uses the reflective synthetic defaults constructor, which is cached
 * after the first lookup. A JSON null for kind or id is still rejected, though their absence is
 * not.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UnknownSearchResultModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UnknownSearchResultModel>() {

    /**
     * selectName indexes are 0 kind, 1 id and 2 highlights, each matching the mask bit cleared
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("kind", "id", "highlights")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "kind")

    private val nullableListOfHighLightItemAdapter: JsonAdapter<List<HighLightItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HighLightItem::class.java),
        emptySet(), "highlights")

    @Volatile
    private var constructorRef: Constructor<UnknownSearchResultModel>? = null

    /**
     * 46 is the exact length: 21 for GeneratedJsonAdapter(, 24 for UnknownSearchResultModel and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("UnknownSearchResultModel").append(')') }

    override fun fromJson(reader: JsonReader): UnknownSearchResultModel {
        var kind: String? = null
        var id: String? = null
        var highlights: List<HighLightItem>? = null
        // Bit 0 is kind, bit 1 is id and bit 2 is highlights; a set bit tells the synthetic
        // constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                kind = stringAdapter.fromJson(reader)
                if (kind == null) {
                    throw Util.unexpectedNull("kind", "kind", reader) }
                mask0 = mask0 and 0xfffffffe.toInt() }
                1 -> {
                id = stringAdapter.fromJson(reader)
                if (id == null) {
                    throw Util.unexpectedNull("id", "id", reader) }
                mask0 = mask0 and 0xfffffffd.toInt() }
                2 -> {
                highlights = nullableListOfHighLightItemAdapter.fromJson(reader)
                mask0 = mask0 and 0xfffffffb.toInt() }
                -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue() }
            }
        }
        reader.endObject()
        // 0xfffffff8 has bits 0 to 2 cleared, so all three keys were read, and kind and id were
        // checked non-null, which makes the casts below hold. Example: {"kind":"user"} gives
        // 0xfffffffe, so the reflective path supplies defaults for id and highlights.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            UnknownSearchResultModel(
                kind = kind as String,
                id = id as String,
                highlights = highlights
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                UnknownSearchResultModel::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java,
                    MutableList::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // kind and id can be null here only while their bits are still set, in which case the
            // constructor ignores the passed value and applies the default.
            localConstructor.newInstance(
                kind,
                id,
                highlights,
                mask0,
                null
            )
        }
    }

    /**
     * A null highlights is handed to the writer as is; whether it appears in the output depends on
     * the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: UnknownSearchResultModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("kind")
        stringAdapter.toJson(writer, value_.kind)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("highlights")
        nullableListOfHighLightItemAdapter.toJson(writer, value_.highlights)
        writer.endObject()
    }
}
