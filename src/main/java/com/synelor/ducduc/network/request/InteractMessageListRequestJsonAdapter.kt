/*
 * Converts InteractMessageListRequest to and from JSON with the keys page_number, last_min_id,
 * catalogue and version. fromJson reads each known key with its matching adapter and clears one
 * bit of mask for each key it sees. After the loop, a mask showing all four keys leads to the
 * plain constructor. Any other mask goes to the defaults-aware constructor cached in
 * constructorRef, which fills each missing field from the class defaults. toJson writes all four
 * keys in declaration order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InteractMessageListRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InteractMessageListRequest>() {
    /**
     * selectName gives the index in this list, 0 to 3, or -1 for an unknown key; that index also
     * picks the mask bit each branch clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("page_number", "last_min_id",
        "catalogue", "version")
    /**
     * Filled on the first read with any key missing and reused later; concurrent first reads may
     * each look the constructor up.
     */
    @Volatile
    private var constructorRef: Constructor<InteractMessageListRequest>? = null

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, kotlin.collections.emptySet(),
        "pageNumber")

    /**
     * The two nullable adapters accept JSON null, while intAdapter and stringAdapter results that
     * come back null are turned into unexpectedNull errors below.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
        kotlin.collections.emptySet(), "lastMinId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        kotlin.collections.emptySet(), "catalogue")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        kotlin.collections.emptySet(), "version")

    public override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("InteractMessageListRequest").append(')')
    }

    public override fun fromJson(reader: JsonReader): InteractMessageListRequest {
        // Only a placeholder: if page_number is absent, bit 0 stays set and the constructor
        // ignores this 0 in favour of the class default 8.
        var pageNumber: Int? = 0
        var lastMinId: Long? = null
        var catalogue: String? = null
        var version: Int? = null
        // Bits 0 to 3 stand for pageNumber, lastMinId, catalogue and version in that order; a set
        // bit means the key was not seen.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    pageNumber = this.intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("pageNumber", "page_number", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit JSON null still clears bit 1, so lastMinId becomes null from the
                    // JSON rather than from the default.
                    lastMinId = this.nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    catalogue = this.stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("catalogue", "catalogue", reader)
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    // "version": null clears bit 3 and yields null, not the class default 6.
                    version = this.nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equals 0xfffffff0 only when all four keys were read, so pageNumber!! and the cast of
        // catalogue cannot fail here.
        if (mask == 0xfffffff0.toInt()) {
            return InteractMessageListRequest(
                pageNumber = pageNumber!!,
                lastMinId = lastMinId,
                catalogue = catalogue as String,
                version = version
            )
        } else {
            val localConstructor: Constructor<InteractMessageListRequest> = this.constructorRef ?:
                    InteractMessageListRequest::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                            Long::class.javaObjectType, String::class.java, Int::class.javaObjectType,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                this.constructorRef = it }
            // For example, with only page_number and catalogue present, mask is -1 with bits 0 and
            // 2 cleared, 0xfffffffa; bits 1 and 3 stay set, so lastMinId gets null and version
            // gets 6 from the defaults.
            return localConstructor.newInstance(
                pageNumber,
                lastMinId,
                catalogue,
                version,
                mask,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: InteractMessageListRequest?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page_number")
        this.intAdapter.toJson(writer, value_.pageNumber)
        writer.name("last_min_id")
        this.nullableLongAdapter.toJson(writer, value_.lastMinId)
        writer.name("catalogue")
        this.stringAdapter.toJson(writer, value_.catalogue)
        writer.name("version")
        this.nullableIntAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}
