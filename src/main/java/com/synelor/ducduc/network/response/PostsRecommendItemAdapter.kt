/*
 * Decodes one recommendation feed entry by reading it whole into a map, picking a content adapter
 * from its type tag and wrapping the result in PostsRecommendItem. The child adapters come from a
 * Moshi instance that this adapter builds itself when it is constructed. Encoding writes only the
 * type tag.
 */
package com.synelor.ducduc.network.response

import android.util.Log
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.utils.creator.MoshiBuilder

class PostsRecommendItemAdapter: JsonAdapter<PostsRecommendItem>(){

    private val moshi: Moshi = MoshiBuilder.create().build()
    private val topicAdapter: JsonAdapter<TopicModel> = moshi.adapter(TopicModel::class.java)
    private val postAdapter: JsonAdapter<PostModel> = moshi.adapter(PostModel::class.java)
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)
    private val jsonAdapter: JsonAdapter<Map<*, *>> = moshi.adapter(Map::class.java)
    private val bannerAdapter: JsonAdapter<BannersContent> = moshi.adapter(BannersContent::class.java)
    private val updateCatalogueAdapter: JsonAdapter<UpdateCatalogueContent> = moshi.adapter(UpdateCatalogueContent::class.java)

    @FromJson
    override fun fromJson(reader: JsonReader): PostsRecommendItem?{

        // The entry is buffered as a map because type must be known before content can be decoded,
        // and the two keys may come in either order. A JSON null entry fails this cast instead of
        // producing null.
        val map = reader.readJsonValue() as Map<*, *>


        // A missing or non-string type fails this cast, and a missing or non-object content fails
        // the next one.
        val type = map["type"] as String
        val contentMap = map["content"] as Map<*, *>
        Log.d("RecommendViewModel11", "jsonMap $map")

        // Any other type throws, which aborts the whole enclosing items list rather than skipping
        // the item.
        val content = when (type) {
            "meme" -> topicAdapter.fromJsonValue(contentMap) as PostsRecommendContent
            "post" -> postAdapter.fromJsonValue(contentMap) as PostsRecommendContent
            "banner" -> bannerAdapter.fromJsonValue(contentMap) as PostsRecommendContent
            "update_catalogue" -> updateCatalogueAdapter.fromJsonValue(contentMap) as PostsRecommendContent
            else -> throw IllegalArgumentException("Unknown type: $type")
        }

        val item = PostsRecommendItem(type, content)
        Log.d("RecommendViewModel11", "PostsRecommendItem: $item")
        return item
    }

    /**
     * A null item is written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: PostsRecommendItem?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("content")
        // The content itself is not serialized; an empty object is written in its place.
        jsonAdapter.toJson(writer, emptyMap<Any, Any>())

        writer.endObject()
    }


}
