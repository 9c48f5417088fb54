/*
 * Reads and writes TutorialResponse JSON with Moshi, mapping snake_case keys such as
 * origin_catalogues to the Kotlin properties. fromJson collects the five values from whatever keys
 * appear, skipping unknown ones, and then builds the response. Only tagged_templates takes part in
 * the default mask, so its presence decides between a direct constructor call and the reflective
 * synthetic defaults constructor, which is cached in constructorRef. origin_catalogues is the one
 * required key, while templates, user_artwork and origin_updates simply stay null when absent.
 * toJson writes all five keys in a fixed order.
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

class TutorialResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TutorialResponse>() {

    /**
     * Indexes returned by selectName follow this order: 0 origin_catalogues through 4
     * origin_updates.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("origin_catalogues", "tagged_templates", "templates", "user_artwork",
        "origin_updates")

    /**
     * Non-null list adapter: origin_catalogues must hold a list and may never be JSON null.
     */
    private val listOfPostsRecommendItemAdapter: JsonAdapter<List<PostsRecommendItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PostsRecommendItem::class.java),
        emptySet(), "originCatalogues")

    private val nullableTaggedTemplateResponseAdapter: JsonAdapter<TaggedTemplateResponse?> =
        moshi.adapter(TaggedTemplateResponse::class.java, emptySet(), "taggedTemplates")

    private val nullableListOfTemplateInfoAdapter: JsonAdapter<List<TemplateInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TemplateInfo::class.java),
        emptySet(), "templates")

    private val nullablePostModelAdapter: JsonAdapter<PostModel?> =
        moshi.adapter(PostModel::class.java, emptySet(), "userArtwork")

    private val nullableListOfPostModelAdapter: JsonAdapter<List<PostModel>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PostModel::class.java),
        emptySet(), "originUpdates")

    @Volatile
    private var constructorRef: Constructor<TutorialResponse>? = null

    /**
     * 38 is the exact length: 21 for GeneratedJsonAdapter(, 16 for TutorialResponse and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("TutorialResponse").append(')') }

    override fun fromJson(reader: JsonReader): TutorialResponse {
        var originCatalogues: List<PostsRecommendItem>? = null
        var taggedTemplates: TaggedTemplateResponse? = null
        var templates: List<TemplateInfo>? = null
        var userArtwork: PostModel? = null
        var originUpdates: List<PostModel>? = null
        // Starts as -1 with every bit set; bit 1 stands for taggedTemplates and is cleared once
        // that key is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                originCatalogues = listOfPostsRecommendItemAdapter.fromJson(reader)
                // A JSON null here is rejected at once, naming both the property and the JSON key;
                // a missing key is caught only after the loop.
                if (originCatalogues == null) {
                    throw Util.unexpectedNull("originCatalogues", "origin_catalogues", reader)
                } }
                1 -> {
                taggedTemplates = nullableTaggedTemplateResponseAdapter.fromJson(reader)
                // Bit 1 is cleared even for an explicit null, so the null is passed as given
                // rather than replaced by the default.
                mask0 = mask0 and 0xfffffffd.toInt() }
                2 -> {
                // No mask bit is involved for templates, user_artwork or origin_updates: an absent
                // key leaves null, which goes straight to either constructor.
                templates = nullableListOfTemplateInfoAdapter.fromJson(reader) }
                3 -> {
                userArtwork = nullablePostModelAdapter.fromJson(reader) }
                4 -> {
                originUpdates = nullableListOfPostModelAdapter.fromJson(reader) }
                -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue() }
            }
        }
        reader.endObject()
        // Example: {"origin_catalogues": []} leaves the mask at -1, not 0xfffffffd, so the
        // synthetic constructor runs and fills taggedTemplates from its declared default. Adding
        // "tagged_templates": null makes the mask 0xfffffffd, and the direct call passes null.
        return if (mask0 == 0xfffffffd.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            TutorialResponse(
                originCatalogues = originCatalogues ?:
                    throw Util.missingProperty("originCatalogues", "origin_catalogues", reader),
                taggedTemplates = taggedTemplates,
                templates = templates,
                userArtwork = userArtwork,
                originUpdates = originUpdates
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                TutorialResponse::class.java.getDeclaredConstructor(List::class.java,
                    TaggedTemplateResponse::class.java,
                    MutableList::class.java,
                    PostModel::class.java,
                    MutableList::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The parameter types looked up above must match the declaration exactly, with the Int
            // mask and the marker appended; the final null fills the marker slot.
            localConstructor.newInstance(
                originCatalogues ?: throw Util.missingProperty("originCatalogues",
                    "origin_catalogues", reader),
                taggedTemplates,
                templates,
                userArtwork,
                originUpdates,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null. Null optional fields are handed
     * to the writer, which drops or keeps them according to its serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: TutorialResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("origin_catalogues")
        listOfPostsRecommendItemAdapter.toJson(writer, value_.originCatalogues)
        writer.name("tagged_templates")
        nullableTaggedTemplateResponseAdapter.toJson(writer, value_.taggedTemplates)
        writer.name("templates")
        nullableListOfTemplateInfoAdapter.toJson(writer, value_.templates)
        writer.name("user_artwork")
        nullablePostModelAdapter.toJson(writer, value_.userArtwork)
        writer.name("origin_updates")
        nullableListOfPostModelAdapter.toJson(writer, value_.originUpdates)
        writer.endObject()
    }
}
