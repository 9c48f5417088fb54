/*
 * Converts TopicSearchResultItem to and from JSON with Moshi. fromJson walks the object's keys and
 * hands each known one to a nested adapter built once in the constructor. It records in a bit mask
 * whether the one defaulted parameter was seen, then builds the item through either the normal
 * constructor or the Kotlin synthetic defaults constructor, which it finds by reflection and
 * caches. kind, id and object are required: a JSON null or a missing key raises a
 * JsonDataException through Moshi's Util helpers. toJson writes the four keys back in a fixed
 * order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TopicSearchResultItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TopicSearchResultItem>() {

    /**
     * Key order here fixes the index selectName returns: 0 kind, 1 id, 2 highlights, 3 object.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("kind", "id", "highlights",
        "object")

    /**
     * One String adapter serves both kind and id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "kind")

    private val nullableListOfHighLightItemAdapter: JsonAdapter<List<HighLightItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HighLightItem::class.java),
        emptySet(), "highlights")

    private val topicModelAdapter: JsonAdapter<TopicModel> = moshi.adapter(TopicModel::class.java,
        emptySet(), "topic")

    @Volatile
    private var constructorRef: Constructor<TopicSearchResultItem>? = null

    /**
     * Capacity 43 is the exact length: 21 for GeneratedJsonAdapter(, 21 for the class name, 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("TopicSearchResultItem").append(')') }

    override fun fromJson(reader: JsonReader): TopicSearchResultItem {
        var kind: String? = null
        var id: String? = null
        var highlights: List<HighLightItem>? = null
        var topic: TopicModel? = null
        // All bits set means every defaulted parameter still needs its default; only bit 2, for
        // highlights, is ever cleared here.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                kind = stringAdapter.fromJson(reader)
                if (kind == null) {
                    throw Util.unexpectedNull("kind", "kind", reader) } }
                1 -> {
                id = stringAdapter.fromJson(reader)
                if (id == null) {
                    throw Util.unexpectedNull("id", "id", reader) } }
                2 -> {
                highlights = nullableListOfHighLightItemAdapter.fromJson(reader)
                // Bit 2 is cleared even when the value is JSON null, so an explicit null is passed
                // instead of the default.
                mask0 = mask0 and 0xfffffffb.toInt() }
                3 -> {
                topic = topicModelAdapter.fromJson(reader)
                if (topic == null) {
                    throw Util.unexpectedNull("topic", "object", reader) } }
                -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue() }
            }
        }
        reader.endObject()
        // A mask of 0xfffffffb means highlights was present, so the plain constructor can be
        // called. For example, a body without highlights leaves the mask at -1 and takes the
        // reflective path, where the set bit 2 makes the constructor apply the highlights default.
        return if (mask0 == 0xfffffffb.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            TopicSearchResultItem(
                kind = kind ?:
                    throw Util.missingProperty("kind", "kind", reader),
                id = id ?:
                    throw Util.missingProperty("id", "id", reader),
                highlights = highlights,
                topic = topic ?:
                    throw Util.missingProperty("topic", "object", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                TopicSearchResultItem::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java,
                    MutableList::class.java,
                    TopicModel::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the DEFAULT_CONSTRUCTOR_MARKER slot; required values are
            // still checked before the call, so a missing key fails the same way on both paths.
            localConstructor.newInstance(
                kind ?: throw Util.missingProperty("kind", "kind", reader),
                id ?: throw Util.missingProperty("id", "id", reader),
                highlights,
                topic ?: throw Util.missingProperty("topic", "object", reader),
                mask0,
                null
            )
        }
    }

    /**
     * A null highlights is still handed to the writer, which keeps or drops it according to its
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: TopicSearchResultItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("kind")
        stringAdapter.toJson(writer, value_.kind)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("highlights")
        nullableListOfHighLightItemAdapter.toJson(writer, value_.highlights)
        writer.name("object")
        topicModelAdapter.toJson(writer, value_.topic)
        writer.endObject()
    }
}
