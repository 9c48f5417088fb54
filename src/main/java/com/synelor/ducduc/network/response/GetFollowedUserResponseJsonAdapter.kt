/*
 * Converts JSON objects with snake_case keys into GetFollowedUserResponse and back, using Moshi.
 * fromJson matches each key by its index in options, decodes the value with the adapter for that
 * field's type, and records in mask0 which of max_id, min_id and session_id were read. The other
 * four fields are required, so a null value or a missing key throws. When all three optional keys
 * were read, the constructor is called directly. Otherwise a defaults constructor is called by
 * reflection with mask0, so the absent ones take the class's defaults, and that constructor is
 * cached in constructorRef for later calls.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.domain.FollowModel
import java.lang.reflect.Constructor

class GetFollowedUserResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetFollowedUserResponse>() {
    /**
     * Key order here fixes the indices that selectName returns, so the when branches 0 to 6 must
     * stay in the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("page_number", "page_size",
            "total", "list", "max_id", "min_id", "session_id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "pageNumber")

    private val listOfFollowModelAdapter: JsonAdapter<List<FollowModel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, FollowModel::class.java),
            emptySet(), "list")

    /**
     * Uses the boxed Long type, so a JSON null decodes to null instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "maxId")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "sessionId")

    /**
     * Caches the defaults constructor. It is volatile so a lookup made on one thread is seen by
     * others, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GetFollowedUserResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(GetFollowedUserResponse)"

    override fun fromJson(reader: JsonReader): GetFollowedUserResponse {
        var pageNumber: Int? = null
        var pageSize: Int? = null
        var total: Int? = null
        var list: List<FollowModel>? = null
        var maxId: Long? = null
        var minId: Long? = null
        var sessionId: String? = null
        // Starts with every bit set. A set bit means "use the default" for the parameter at that
        // position, so bits 4, 5 and 6 are cleared below as max_id, min_id and session_id are
        // read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped. A key seen twice is decoded twice, and the later value
            // wins.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    pageNumber = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("pageNumber", "page_number", reader)
                }
                1 -> {
                    pageSize = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("pageSize", "page_size", reader)
                }
                2 -> {
                    total = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("total", "total", reader)
                }
                3 -> {
                    list = this.listOfFollowModelAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("list", "list", reader)
                }
                4 -> {
                    maxId = this.nullableLongAdapter.fromJson(reader)
                    // The bit is cleared even when the JSON value is null, so an explicit null
                    // reaches the constructor instead of the default.
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    minId = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    sessionId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff8f has every bit set except 0x10, 0x20 and 0x40, meaning all three optional keys
        // were read. Example: reading only max_id and min_id gives 0xffffffcf, which takes the
        // reflective path and leaves sessionId at its default.
        return if (mask0 == 0xffffff8f.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            GetFollowedUserResponse(
                    pageNumber = pageNumber ?: throw
                            Util.missingProperty("pageNumber", "page_number", reader),
                    pageSize = pageSize ?: throw
                            Util.missingProperty("pageSize", "page_size", reader),
                    total = total ?: throw
                            Util.missingProperty("total", "total", reader),
                    list = list ?: throw
                            Util.missingProperty("list", "list", reader),
                    maxId = maxId,
                    minId = minId,
                    sessionId = sessionId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
            GetFollowedUserResponse::class.java.getDeclaredConstructor(Integer.TYPE, Integer.TYPE,
                    Integer.TYPE, List::class.java, java.lang.Long::class.java,
                    java.lang.Long::class.java, String::class.java, Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // The constructor is looked up once and then reused. Its parameter types must
                // match the primary constructor's, followed by the int mask and the marker.
                this.constructorRef = it
            }
            // Required values are checked only here, after endObject, so a missing key is reported
            // once the whole object has been consumed. mask0 tells the constructor which defaulted
            // positions to fill with their defaults.
            localConstructor.newInstance(
                    pageNumber ?: throw Util.missingProperty("pageNumber", "page_number",
                            reader),
                    pageSize ?: throw Util.missingProperty("pageSize", "page_size",
                            reader),
                    total ?: throw Util.missingProperty("total", "total", reader),
                    list ?: throw Util.missingProperty("list", "list", reader),
                    maxId,
                    minId,
                    sessionId,
                    mask0,
                    /*DefaultConstructorMarker*/null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: GetFollowedUserResponse?) {
        // Null values are rejected; a caller that needs to write null must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven keys are written on every call. For null optional fields, whether the pair
        // appears depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("page_number")
        this.intAdapter.toJson(writer, value.pageNumber)
        writer.name("page_size")
        this.intAdapter.toJson(writer, value.pageSize)
        writer.name("total")
        this.intAdapter.toJson(writer, value.total)
        writer.name("list")
        this.listOfFollowModelAdapter.toJson(writer, value.list)
        writer.name("max_id")
        this.nullableLongAdapter.toJson(writer, value.maxId)
        writer.name("min_id")
        this.nullableLongAdapter.toJson(writer, value.minId)
        writer.name("session_id")
        this.nullableStringAdapter.toJson(writer, value.sessionId)
        writer.endObject()
    }
}
