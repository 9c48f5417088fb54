/*
 * Converts AlbumArtworksOldRequest to and from a JSON object with the keys album_id, version,
 * page_index, page_number and sort. fromJson reads the keys in any order into locals. It records
 * in mask0 which of version, page_index and page_number were present. If all three were present it
 * calls the plain constructor; otherwise it calls a reflected synthetic constructor, cached in
 * constructorRef. toJson writes all five keys back in a fixed order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AlbumArtworksOldRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AlbumArtworksOldRequest>() {
    /**
     * The position of each key is the index that selectName returns, from album_id at 0 to sort at
     * 4, and it matches the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "album_id",
        "version",
        "page_index",
        "page_number",
        "sort"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "version")

    @Volatile
    private var constructorRef: Constructor<AlbumArtworksOldRequest>? = null

    /**
     * The capacity of 45 is the exact length: 21 characters of prefix, 23 of class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("AlbumArtworksOldRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): AlbumArtworksOldRequest {
        var id: String? = null
        var version: Int = 0
        var pageIndex: Int = 0
        var pageNumber: Int = 0
        var sort: String? = null
        // Every bit starts set. Reading version, page_index or page_number clears bit 1, 2 or 3,
        // so a bit that is still set marks that parameter as absent.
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
                    // An explicit null throws here. album_id has no mask bit, so its absence is
                    // caught after the loop by missingProperty.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "album_id", reader)
                }
                1 -> {
                    version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                        "version", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    pageIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageIndex",
                        "page_index", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    pageNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNumber",
                        "page_number", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    sort = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sort",
                        "sort", reader)
                }
            }
        }
        reader.endObject()
        // 0xfffffff1 is -1 with bits 1, 2 and 3 cleared (2+4+8 = 14). For example, JSON with
        // version and page_index but no page_number leaves bit 3 set, so mask0 is 0xfffffff9 and
        // the reflective branch runs.
        if (mask0 == 0xfffffff1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AlbumArtworksOldRequest(
                id = id ?: throw Util.missingProperty("id", "album_id", reader),
                version = version,
                pageIndex = pageIndex,
                pageNumber = pageNumber,
                sort = sort ?: throw Util.missingProperty("sort", "sort", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<AlbumArtworksOldRequest> =
                this.constructorRef ?: AlbumArtworksOldRequest::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The arguments follow the declared parameters, then mask0, so the constructor
            // substitutes defaults for the bits still set, then null in the marker slot.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "album_id", reader),
                version,
                pageIndex,
                pageNumber,
                sort ?: throw Util.missingProperty("sort", "sort", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AlbumArtworksOldRequest?) {
        // A null value is rejected; nullable values must go through a nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("album_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("version")
        intAdapter.toJson(writer, value_.version)
        writer.name("page_index")
        intAdapter.toJson(writer, value_.pageIndex)
        writer.name("page_number")
        intAdapter.toJson(writer, value_.pageNumber)
        writer.name("sort")
        stringAdapter.toJson(writer, value_.sort)
        writer.endObject()
    }
}
