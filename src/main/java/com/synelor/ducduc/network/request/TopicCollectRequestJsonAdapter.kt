/*
 * Reads and writes TopicCollectRequest as a JSON object holding uid and delete, using a String
 * adapter and a primitive boolean adapter taken from Moshi when this adapter is built. Both fields
 * are mandatory in both directions: parsing throws when either one is null or absent, and writing
 * always emits both keys, uid then delete.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TopicCollectRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TopicCollectRequest>() {

    /**
     * Positions here are the case numbers in fromJson: 0 for uid, 1 for delete.
     */
    private val options = JsonReader.Options.of("uid", "delete")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "uid")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "delete")

    override fun fromJson(reader: JsonReader): TopicCollectRequest {
        var uid: String? = null
        var delete: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // For example, {"delete":true,"extra":1,"uid":"a"} hits cases 1, -1 and 0 and yields
            // uid a with delete true, since key order does not matter.
            when (reader.selectName(options)) {
                0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
                1 -> delete = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("delete", "delete", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return TopicCollectRequest(
            uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
            delete = delete ?: throw Util.missingProperty("delete", "delete", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TopicCollectRequest?) {
        // A null value throws instead of writing JSON null; wrapping the adapter with nullSafe()
        // is how null is allowed.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        with(writer) {
            name("uid")
            stringAdapter.toJson(this, value_.uid)
            name("delete")
            booleanAdapter.toJson(this, value_.delete)
        }
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TopicCollectRequest)".length.let { length ->
        StringBuilder(length).apply {
            append("GeneratedJsonAdapter(")
            append("TopicCollectRequest")
            append(')')
        }.toString()
    }
}
