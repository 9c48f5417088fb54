package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 推荐/关注/最新流的一页。JSON 名与构造形状由 PostsRecommendResponseJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class PostsRecommendResponse(
    @Json(name = "items") val items: List<PostsRecommendItem>,
    @Json(name = "cursor") val cursor: Long = 0L,
    @Json(name = "more") val more: Boolean? = null,
    @Json(name = "extra") val extra: PostsRecommendExtra? = null,
)
