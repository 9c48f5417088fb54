/*
 * Decodes one mixed search result page and splits it by type. searchResultFactory, once registered
 * with Moshi, picks the SearchResultItem subtype for each list element from its "kind" string. The
 * extension properties then keep only one subtype each. They move the wrapper's highlights onto
 * the wrapped model and keep the server's order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.UserModel

/**
 * Example: an element with "kind":"user" becomes UserSearchResultItem. Any label outside these
 * five yields the single shared UnknownSearchResultModel instance, which no extension property
 * returns.
 */
val searchResultFactory: PolymorphicJsonAdapterFactory<SearchResultItem> = PolymorphicJsonAdapterFactory.of(
    SearchResultItem::class.java,
    "kind"
)
    .withSubtype(CircleSearchResultItem::class.java, "circle")
    .withSubtype(TopicSearchResultItem::class.java, "topic")
    .withSubtype(UserSearchResultItem::class.java, "user")
    .withSubtype(TemplateSearchResultItem::class.java, "template")
    .withSubtype(PostSearchResultItem::class.java, "post")
    .withDefaultValue(UnknownSearchResultModel())

/**
 * A null list gives an empty result. Mapping to null and then filterNotNull works as a type
 * filter: for [user A, circle B, circle C] this returns [B, C]. The copy replaces the model's own
 * highlights even when the wrapper's highlights are null. The topics, users, templates and posts
 * properties below work the same way.
 */
val SearchResponse.circles: List<CircleModel> get() =
    list.orEmpty().map { if (it is CircleSearchResultItem) it.circle.copy(highlights = it.highlights) else null }
        .filterNotNull()

val SearchResponse.topics: List<TopicModel> get() =
    list.orEmpty().map { if (it is TopicSearchResultItem) it.topic.copy(highlights = it.highlights) else null }
        .filterNotNull()

val SearchResponse.users: List<UserModel> get() =
    list.orEmpty().map { if (it is UserSearchResultItem) it.user.copy(highlights = it.highlights) else null }
        .filterNotNull()

val SearchResponse.templates: List<Template> get() =
    list.orEmpty().map { if (it is TemplateSearchResultItem) it.template.copy(highlights = it.highlights) else null }
        .filterNotNull()

val SearchResponse.posts: List<PostModel> get() =
    list.orEmpty().map { if (it is PostSearchResultItem) it.post.copy(highlights = it.highlights) else null }
        .filterNotNull()

/**
 * 综合搜索的一页：list 按 kind 解析为圈子、话题、用户、模板或帖子；more 表示还有下一页。
 */
data class SearchResponse(
    @Json(name = "list") val list: List<SearchResultItem>? = null,
    @Json(name = "more") val more: Boolean = false,
)
