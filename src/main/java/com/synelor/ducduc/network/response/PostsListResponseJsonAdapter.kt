/*
 * Converts between the JSON object of a paged post list and PostsListResponse using Moshi's
 * streaming reader and writer. fromJson reads keys in any order through the options table and
 * hands each value to one of the child adapters built in the constructor. It records in a bit mask
 * which optional keys it saw. If every optional key arrived, it calls the primary constructor.
 * Otherwise it calls the default-argument constructor, found by reflection once and cached in
 * constructorRef, so that absent keys take the class defaults. toJson writes all seven keys in a
 * fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.PostModel
import java.lang.reflect.Constructor

class PostsListResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PostsListResponse>() {
    /**
     * selectName returns indices in this order, so 0 is page_number and 6 is session_id. The when
     * branches in fromJson depend on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("page_number",
            "page_size", "total", "list", "max_id", "min_id", "session_id")

    /**
     * One adapter serves all three non-null Int keys: page_number, page_size and total.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
	    "pageNumber")

    private val listOfPostModelAdapter: JsonAdapter<List<PostModel>> =
	    moshi.adapter(Types.newParameterizedType(MutableList::class.java,
	    PostModel::class.java), emptySet(), "list")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
	    emptySet(), "maxId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
	    emptySet(), "sessionId")

    @Volatile
    private var constructorRef: Constructor<PostsListResponse>? = null

    /**
     * Capacity 39 is the exact length of the result: 21 for the prefix, 17 for the class name and
     * 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PostsListResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PostsListResponse {
        var pageNumber: Int? = null
        var pageSize: Int? = null
        var total: Int? = null
        var list: List<PostModel>? = null
        var maxId: Long? = null
        var minId: Long? = null
        var sessionId: String? = null
        // All bits start set. Bits 0x10, 0x20 and 0x40 belong to maxId, minId and sessionId and
        // are cleared when their key is read. Bits 0 to 3 are never cleared.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key is repeated, it is read again and its last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required Int fails here, while an absent key is
                    // caught after the loop.
                    pageNumber = intAdapter.fromJson(reader)
                    if (pageNumber == null) {
                        throw Util.unexpectedNull("pageNumber", "page_number", reader)
                    }
                }
                1 -> {
                    pageSize = intAdapter.fromJson(reader)
                    if (pageSize == null) {
                        throw Util.unexpectedNull("pageSize", "page_size", reader)
                    }
                }
                2 -> {
                    total = intAdapter.fromJson(reader)
                    if (total == null) {
                        throw Util.unexpectedNull("total", "total", reader)
                    }
                }
                3 -> {
                    list = listOfPostModelAdapter.fromJson(reader)
                    if (list == null) {
                        throw Util.unexpectedNull("list", "list", reader)
                    }
                }
                4 -> {
                    // The bit is cleared even when the value is JSON null, so a null that is
                    // present in the JSON is passed through instead of the property default.
                    maxId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    minId = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    sessionId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // 0x70.inv() means all three optional keys were present, so every argument is known and
        // the normal constructor is enough. For example, if only max_id is present, mask is
        // 0x10.inv(), bits 0x20 and 0x40 stay set, and the else branch runs.
        if (mask == 0x70.inv()) {
            if (pageNumber == null) {
                throw Util.missingProperty("pageNumber", "page_number", reader)
            }
            if (pageSize == null) {
                throw Util.missingProperty("pageSize", "page_size", reader)
            }
            if (total == null) {
                throw Util.missingProperty("total", "total", reader)
            }
            if (list == null) {
                throw Util.missingProperty("list", "list", reader)
            }
            return PostsListResponse(
                pageNumber = pageNumber,
                pageSize = pageSize,
                total = total,
                list = list,
                maxId = maxId,
                minId = minId,
                sessionId = sessionId
            )
        } else {
            // The parameter list is the seven properties followed by the Int mask and the marker
            // type, which matches the constructor Kotlin generates for default arguments.
            val localConstructor: Constructor<PostsListResponse> =
	            this.constructorRef ?: PostsListResponse::class.java.getDeclaredConstructor(
                Int::class.java,
                Int::class.java,
                Int::class.java,
                List::class.java,
                Long::class.javaObjectType,
                Long::class.javaObjectType,
                String::class.java,
	            Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
            // These are the same missing-key checks as in the other branch, and their order
            // decides which missing key is reported first.
            if (pageNumber == null) {
                throw Util.missingProperty("pageNumber", "page_number", reader)
            }
            if (pageSize == null) {
                throw Util.missingProperty("pageSize", "page_size", reader)
            }
            if (total == null) {
                throw Util.missingProperty("total", "total", reader)
            }
            if (list == null) {
                throw Util.missingProperty("list", "list", reader)
            }
            // The set bits in mask tell the constructor which optional parameters to replace with
            // their defaults, so the null locals passed for absent keys are ignored. The final
            // null fills the marker slot.
            return localConstructor.newInstance(
                pageNumber,
                pageSize,
                total,
                list,
                maxId,
                minId,
                sessionId,
                mask,
                null
            )
        }
    }

    /**
     * Only a non-null value is accepted, and the message points to nullSafe() for nullable use.
     */
    override fun toJson(writer: JsonWriter, value_: PostsListResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven keys are written every time, in the same order as options. The nullable ones
        // go through adapters that may write JSON null.
        writer.beginObject()
        writer.name("page_number")
        intAdapter.toJson(writer, value_.pageNumber)
        writer.name("page_size")
        intAdapter.toJson(writer, value_.pageSize)
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.name("list")
        listOfPostModelAdapter.toJson(writer, value_.list)
        writer.name("max_id")
        nullableLongAdapter.toJson(writer, value_.maxId)
        writer.name("min_id")
        nullableLongAdapter.toJson(writer, value_.minId)
        writer.name("session_id")
        nullableStringAdapter.toJson(writer, value_.sessionId)
        writer.endObject()
    }
}
