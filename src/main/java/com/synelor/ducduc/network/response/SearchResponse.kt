package com.synelor.ducduc.network.response

import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.UserModel

/**
 * Moshi picks the subtype from each item's "kind" value. An unlisted or missing kind decodes to
 * UnknownSearchResultModel instead of failing the whole response.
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
 * Keeps only circle items, in response order, and copies each item's highlights onto its model. A
 * null list gives an empty result.
 */
fun SearchResponse.getCircles(): List<CircleModel> =
    list.orEmpty().map { if (it is CircleSearchResultItem) it.circle.copy(highlights = it.highlights) else null }
        .filterNotNull()

fun SearchResponse.getTopics(): List<TopicModel> =
    list.orEmpty().map { if (it is TopicSearchResultItem) it.topic.copy(highlights = it.highlights) else null }
        .filterNotNull()

/**
 * Same pattern as the other getters. Items of any other kind, including unknown ones, are dropped.
 */
fun SearchResponse.getUsers(): List<UserModel> =
    list.orEmpty().map { if (it is UserSearchResultItem) it.user.copy(highlights = it.highlights) else null }
        .filterNotNull()

fun SearchResponse.getTemplates(): List<Template> =
    list.orEmpty().map { if (it is TemplateSearchResultItem) it.template.copy(highlights = it.highlights) else null }
        .filterNotNull()

fun SearchResponse.getPosts(): List<PostModel> =
    list.orEmpty().map { if (it is PostSearchResultItem) it.post.copy(highlights = it.highlights) else null }
        .filterNotNull()
