/*
 * Converts GeneratePageResponse to and from a JSON object with the keys page_number, page_size,
 * total, sum, cursor and list. fromJson matches each key against options by index and reads its
 * value with one of three nested adapters obtained from the Moshi instance at construction. It
 * builds the object once the JSON object closes. The four integer fields share one Int adapter and
 * cursor uses a Long adapter, so any of these five may be absent or null. Only list is required,
 * and toJson writes the same six keys in the same order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.TaskGenerateModel

class GeneratePageResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GeneratePageResponse>() {
    /**
     * The order of keys here fixes the indices that selectName returns, so the branches in
     * fromJson must keep the same order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "page_number",
            "page_size",
            "total",
            "sum",
            "cursor",
            "list",
        )

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(),
            "pageNumber",
        )

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(
            Long::class.javaObjectType,
            emptySet(),
            "cursor",
        )

    private val listOfTaskGenerateModelAdapter: JsonAdapter<List<TaskGenerateModel>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                TaskGenerateModel::class.java,
            ),
            emptySet(),
            "list",
        )

    override fun toString(): String = buildString(42) { append("GeneratedJsonAdapter(").append("GeneratePageResponse").append(')') }

    override fun fromJson(reader: JsonReader): GeneratePageResponse {
        // Every field starts null, so a key that never appears leaves its value null, and if a key
        // repeats the later value wins.
        var pageNumber: Int? = null
        var pageSize: Int? = null
        var total: Int? = null
        var sum: Int? = null
        var cursor: Long? = null
        var list: List<TaskGenerateModel>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> pageNumber = nullableIntAdapter.fromJson(reader)
                1 -> pageSize = nullableIntAdapter.fromJson(reader)
                2 -> total = nullableIntAdapter.fromJson(reader)
                3 -> sum = nullableIntAdapter.fromJson(reader)
                4 -> cursor = nullableLongAdapter.fromJson(reader)
                // An explicit JSON null for list is rejected here with a JsonDataException,
                // separately from the missing-key case checked after the loop.
                5 -> list = listOfTaskGenerateModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list", "list", reader)
                -1 -> {
                    // selectName returns -1 without consuming an unknown name, so both the name
                    // and its whole value must be skipped to keep the reader aligned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GeneratePageResponse(
            pageNumber = pageNumber,
            pageSize = pageSize,
            total = total,
            sum = sum,
            cursor = cursor,
            list = list ?: throw Util.missingProperty("list", "list", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: GeneratePageResponse?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("page_number")
        nullableIntAdapter.toJson(writer, value.pageNumber)
        writer.name("page_size")
        nullableIntAdapter.toJson(writer, value.pageSize)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value.total)
        writer.name("sum")
        nullableIntAdapter.toJson(writer, value.sum)
        writer.name("cursor")
        nullableLongAdapter.toJson(writer, value.cursor)
        writer.name("list")
        listOfTaskGenerateModelAdapter.toJson(writer, value.list)
        writer.endObject()
    }
}
