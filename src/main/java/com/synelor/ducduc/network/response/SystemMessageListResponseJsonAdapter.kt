/*
 * Converts between a JSON object keyed page_number, page_size, total, list and session_id and a
 * SystemMessageListResponse, with one Moshi adapter per field type made at construction. fromJson
 * collects keys in any order, then uses the plain constructor if session_id was present, or else a
 * cached reflected default-arguments constructor driven by a bitmask. toJson writes all five keys
 * in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.SystemMessage
import java.lang.reflect.Constructor

class SystemMessageListResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SystemMessageListResponse>() {
    /**
     * selectName returns the index of a name in this list, so this order must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("page_number", "page_size", "total", "list", "session_id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pageNumber")

    private val listOfSystemMessageAdapter: JsonAdapter<List<SystemMessage>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, SystemMessage::class.java),
            emptySet(), "list"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "sessionId")

    /**
     * Volatile so that a constructor cached by one thread is seen by others; concurrent first uses
     * may each look it up.
     */
    @Volatile
    private var constructorRef: Constructor<SystemMessageListResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(SystemMessageListResponse)"

    override fun fromJson(reader: JsonReader): SystemMessageListResponse {
        var pageNumber: Int? = null
        var pageSize: Int? = null
        var total: Int? = null
        var list: List<SystemMessage>? = null
        var sessionId: String? = null

        // Cleared bits mark defaulted parameters that were present in the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown names give -1 and their values are skipped; a repeated key overwrites the
            // earlier value.
            when (reader.selectName(options)) {
                // An explicit JSON null throws here, while a missing key throws missingProperty
                // after the loop.
                0 -> pageNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNumber", "page_number", reader)
                1 -> pageSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize", "page_size", reader)
                2 -> total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
                3 -> list = listOfSystemMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list", "list", reader)
                // Clearing bit 4 (value 16) records session_id as given, even when its value is
                // null.
                4 -> { sessionId = nullableStringAdapter.fromJson(reader); mask = mask and -17 }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // -17 is -1 with only bit 4 cleared, so every defaulted parameter was supplied and the
        // plain constructor is enough.
        if (mask == -17) {
            return SystemMessageListResponse(
                pageNumber ?: throw Util.missingProperty("pageNumber", "page_number", reader),
                pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
                total ?: throw Util.missingProperty("total", "total", reader),
                list ?: throw Util.missingProperty("list", "list", reader),
                sessionId,
            )
        }

        // This is Kotlin's default-arguments constructor: the five parameters, then an Int mask
        // whose set bits select defaults, then a marker passed as null.
        val constructor = constructorRef ?: SystemMessageListResponse::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            List::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER,
        ).also { constructorRef = it }

        // Here the mask is still -1, so bit 4 makes sessionId take the class default rather than
        // the local null.
        return constructor.newInstance(
            pageNumber ?: throw Util.missingProperty("pageNumber", "page_number", reader),
            pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
            total ?: throw Util.missingProperty("total", "total", reader),
            list ?: throw Util.missingProperty("list", "list", reader),
            sessionId,
            mask,
            null,
        )
    }

    /**
     * A null value throws rather than writing JSON null; wrapping this adapter with nullSafe()
     * allows it.
     */
    override fun toJson(writer: JsonWriter, value: SystemMessageListResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page_number"); intAdapter.toJson(writer, value.pageNumber)
        writer.name("page_size"); intAdapter.toJson(writer, value.pageSize)
        writer.name("total"); intAdapter.toJson(writer, value.total)
        writer.name("list"); listOfSystemMessageAdapter.toJson(writer, value.list)
        writer.name("session_id"); nullableStringAdapter.toJson(writer, value.sessionId)
        writer.endObject()
    }
}
