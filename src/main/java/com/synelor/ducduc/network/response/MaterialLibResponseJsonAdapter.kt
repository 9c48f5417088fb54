/*
 * Converts between a JSON object and MaterialLibResponse. fromJson delegates the two ints to a
 * primitive int adapter and the list to a collection adapter. Each element of that list is decoded
 * by the adapter Moshi gives for MaterialLibItem, so one bad element fails the whole response. The
 * Kotlin names differ from the JSON keys, page_size and list, so error calls pass both.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * MaterialLibResponse 的 Moshi 适配器
 *
 * ## 具体解释
 *
 * [options] 是用于匹配 JSON 键的选择器。
 * intAdapter 与 listOfMaterialLibItemAdapter 是各字段类型对应的解析器。
 * 字段为 null 时通过 Util.unexpectedNull 报错，字段缺失时通过 Util.missingProperty 报错。
 */
class MaterialLibResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MaterialLibResponse>() {
    /**
     * [options] 是用于匹配 JSON 属性 key 的映射的，其 index 作为后续 when 语法的 case 用于判断如何去解析。
     */
    private val options: JsonReader.Options = JsonReader.Options.of("total", "page_size", "list")
    /**
     * One primitive-int adapter serves both total and page_size.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType!!, emptySet(), "total"
    )
    /**
     * Built from the parameterized type MutableList<MaterialLibItem>, so Moshi supplies a
     * collection adapter whose element adapter is MaterialLibItem's.
     */
    private val listOfMaterialLibItemAdapter: JsonAdapter<List<MaterialLibItem>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            MaterialLibItem::class.java
        ), emptySet(), "items"
    )

    override fun toString(): String = "GeneratedJsonAdapter(MaterialLibResponse)"

    override fun fromJson(reader: JsonReader): MaterialLibResponse { // 通过 reader.selectName(options) 寻找要解析的属性字段
        // Locals start as null so that a missing key can be told apart from 0. For example,
        // "total":0 sets total to 0 and passes the missing check.
        var total: Int? = null
        var pageSize: Int? = null
        var items: List<MaterialLibItem>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // The error calls take the property name first and the JSON key second, as in
                // ("pageSize", "page_size").
                0 -> total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
                1 -> pageSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize", "page_size", reader)
                // An empty array is accepted and gives an empty items list. Only null or a missing
                // key fails.
                2 -> items = listOfMaterialLibItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "list", reader)
            }
        }
        reader.endObject()

        // 解析完毕，进行缺失字段的判断
        return MaterialLibResponse(
            total = total ?: throw Util.missingProperty("total", "total", reader),
            pageSize = pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
            items = items ?: throw Util. missingProperty("items", "list", reader)
        )
    }

    /**
     * The keys are written in the same order as options: total, page_size, list.
     */
    override fun toJson(writer: JsonWriter, value_: MaterialLibResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("total")
        intAdapter.toJson(writer, value_.total)
        writer.name("page_size")
        intAdapter.toJson(writer, value_.pageSize)
        writer.name("list")
        listOfMaterialLibItemAdapter.toJson(writer, value_.items)
        writer.endObject()
    }
}
