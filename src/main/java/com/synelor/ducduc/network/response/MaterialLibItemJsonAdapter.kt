/*
 * Converts between a JSON object and MaterialLibItem. fromJson stores each matched key's value in
 * a local and checks that all four are present only after the whole object is consumed. toJson
 * writes the four keys in declaration order. Because the adapter keeps no per-call state, one
 * instance can be reused.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ## MaterialLibItem 的 Moshi 适配器
 *
 * options 用于匹配 JSON 属性 key，其 index 作为 when 的分支用于判断如何去解析。
 * 四个字段都是 String，共用同一个 stringAdapter；字段为 null 或缺失时抛出异常。
 */
class MaterialLibItemJsonAdapter(moshi: Moshi) : JsonAdapter<MaterialLibItem>() {

    /**
     * 用于匹配 JSON 属性 key 的映射
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "type",
        "image",
        "content",
        "md5"
    )

    /**
     * This adapter is looked up once, with the first property's name, and reused for all four
     * String fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "type"
    )

    override fun toString(): String = "GeneratedJsonAdapter(MaterialLibItem)"

    override fun fromJson(reader: JsonReader): MaterialLibItem {
        reader.beginObject()
        var type: String? = null
        var image: String? = null
        var content: String? = null
        var md5: String? = null

        // 核心循环：JSON key 以任何顺序排列都能正确解析
        while (reader.hasNext()) {

            // Unknown keys are skipped together with their values. A repeated key overwrites the
            // earlier value.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // An explicit null throws right away, while the key is read. A key that never
                // appears is reported later, in the constructor call below. For example,
                // {"type":"a","image":null} fails at image before content or md5 is checked.
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> image = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image", "image", reader)
                2 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                3 -> md5 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("md5", "md5", reader)
            }
        }
        // The object is closed before validation, so every key has been seen by the time a missing
        // property is reported.
        reader.endObject()

        // 缺少任一字段时抛出异常
        return MaterialLibItem(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            image = image ?: throw Util.missingProperty("image", "image", reader),
            content = content ?: throw Util.missingProperty("content", "content", reader),
            md5 = md5 ?: throw Util.missingProperty("md5", "md5", reader)
        )
    }

    /**
     * A null item throws instead of being written as JSON null. Each String field goes through the
     * shared stringAdapter.
     */
    override fun toJson(writer: JsonWriter, value_: MaterialLibItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("image")
        stringAdapter.toJson(writer, value_.image)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.name("md5")
        stringAdapter.toJson(writer, value_.md5)
        writer.endObject()
    }
}
