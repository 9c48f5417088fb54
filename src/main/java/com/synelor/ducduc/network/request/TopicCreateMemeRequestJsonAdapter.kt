/*
 * Converts TopicCreateMemeRequest to and from a JSON object with four keys. The three string
 * fields share one String adapter, while elements goes through a List<TopicImageElement> adapter
 * that Moshi resolves from a parameterized type, so each element is handled by whatever adapter
 * Moshi supplies for TopicImageElement. fromJson collects fields in any key order and builds the
 * object only after endObject. toJson writes keys in the fixed order name, cover, description,
 * elements.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TopicCreateMemeRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TopicCreateMemeRequest>() {

    private val options = JsonReader.Options.of("name", "cover", "description", "elements")
    /**
     * One String adapter serves all three string fields.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    /**
     * Types.newParameterizedType builds List<TopicImageElement> at runtime, because a plain class
     * literal cannot carry the element type.
     */
    private val listOfTopicImageElementAdapter =
        moshi.adapter<List<TopicImageElement>>(
            Types.newParameterizedType(List::class.java, TopicImageElement::class.java),
            emptySet(),
            "elements"
        )

    override fun fromJson(reader: JsonReader): TopicCreateMemeRequest {
        var name: String? = null
        var cover: String? = null
        var description: String? = null
        var elements: List<TopicImageElement>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> cover = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cover", "cover", reader)
                2 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description", "description", reader)
                // An empty JSON array is accepted and yields an empty list; only a null array
                // throws here.
                3 -> elements = listOfTopicImageElementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("elements", "elements", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // If any of the four keys is missing, this throws and names that property; no field has a
        // default.
        return TopicCreateMemeRequest(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            cover = cover ?: throw Util.missingProperty("cover", "cover", reader),
            description = description ?: throw Util.missingProperty("description", "description", reader),
            elements = elements ?: throw Util.missingProperty("elements", "elements", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TopicCreateMemeRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        with(writer) {
            name("name")
            stringAdapter.toJson(this, value_.name)
            name("cover")
            stringAdapter.toJson(this, value_.cover)
            name("description")
            stringAdapter.toJson(this, value_.description)
            name("elements")
            // The list adapter writes a JSON array with the elements in list order.
            listOfTopicImageElementAdapter.toJson(this, value_.elements)
        }
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TopicCreateMemeRequest)".length.let { length ->
        StringBuilder(length).apply {
            append("GeneratedJsonAdapter(")
            append("TopicCreateMemeRequest")
            append(')')
        }.toString()
    }
}
