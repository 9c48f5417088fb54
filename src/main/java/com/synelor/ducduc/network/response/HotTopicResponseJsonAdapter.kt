/*
 * Reads and writes HotTopicResponse as a JSON object for Moshi, with memes as its only key.
 * fromJson records in a mask whether memes was seen. When it was, the constructor is called
 * directly. Otherwise the Kotlin defaults constructor is found by reflection and cached, and it
 * fills memes with its default null.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HotTopicResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HotTopicResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("memes")

    private val nullableListOfTopicModelAdapter: JsonAdapter<List<TopicModel>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TopicModel::class.java),
        emptySet(), "memes")

    @Volatile
    private var constructorRef: Constructor<HotTopicResponse>? = null

    public override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("HotTopicResponse")
        append(')')
    }

    public override fun fromJson(reader: JsonReader): HotTopicResponse {
        var memes: List<TopicModel>? = null
        // Bit 0 set means memes is still missing; reading the key clears it, even when its value
        // is null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    memes = this.nullableListOfTopicModelAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"memes":[]} gives mask 0xFFFFFFFE and a direct call; {} keeps mask -1 and
        // takes the reflective path.
        if (mask == 0xFFFFFFFE.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return HotTopicResponse(
                memes = memes
            )
        }
        // The parameter types are the list, the int mask and the marker that Moshi passes as null
        // to select the defaults constructor.
        val localConstructor: Constructor<HotTopicResponse> = this.constructorRef ?: HotTopicResponse::class.java.getDeclaredConstructor(
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

        val result: HotTopicResponse = localConstructor.newInstance(
            memes,
            mask,
            null)
        return result
    }

    public override fun toJson(writer: JsonWriter, value_: HotTopicResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("memes")
        this.nullableListOfTopicModelAdapter.toJson(writer, value_.memes)
        writer.endObject()
    }
}
