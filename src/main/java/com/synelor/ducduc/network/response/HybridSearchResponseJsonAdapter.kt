/*
 * Reads and writes HybridSearchResponse as a JSON object with a single search_results key holding
 * SearchResponse items. fromJson records in a bitmask whether the key was seen. When it was seen,
 * the plain constructor is called. Otherwise the Kotlin defaults constructor is found by
 * reflection, cached, and given the mask so that the declared default applies.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HybridSearchResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<HybridSearchResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "search_results",
        )

    private val nullableListOfSearchResponseAdapter: JsonAdapter<List<SearchResponse>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                SearchResponse::class.java,
            ),
            emptySet(),
            "list",
        )

    @Volatile
    private var constructorRef: Constructor<HybridSearchResponse>? = null

    override fun toString(): String = buildString(42) { append("GeneratedJsonAdapter(").append("HybridSearchResponse").append(')') }

    override fun fromJson(reader: JsonReader): HybridSearchResponse {
        var list: List<SearchResponse>? = null
        // All bits start set, and bit 0 is cleared when search_results is read even if its value
        // is null, so an explicit null is kept instead of being replaced by the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    list = nullableListOfSearchResponseAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with search_results present the mask is -2 (0xfffffffe) and the direct
        // constructor runs. Without the key the mask stays -1, and its set bit tells the defaults
        // constructor to use the declared default.
        return if (mask0 == 0xfffffffe.toInt()) {
            HybridSearchResponse(
                list = list,
            )
        } else {
            val localConstructor: Constructor<HybridSearchResponse> =
                this.constructorRef ?: HybridSearchResponse::class.java
                    .getDeclaredConstructor(
                        List::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            localConstructor.newInstance(
                list,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: HybridSearchResponse?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("search_results")
        nullableListOfSearchResponseAdapter.toJson(writer, value.list)
        writer.endObject()
    }
}
