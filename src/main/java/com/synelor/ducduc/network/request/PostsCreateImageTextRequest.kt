package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 发布图文帖子（SharedViewModel.publishImageText 按此顺序传参）。
 */
data class PostsCreateImageTextRequest(
    @Json(name = "uid") val uid: String?,
    @Json(name = "text") val text: String?,
    @Json(name = "image") val image: String?,
    @Json(name = "title") val title: String?,
    @Json(name = "tags") val tags: List<String>?,
    @Json(name = "public_visible") val publicVisible: Boolean,
    @Json(name = "community_visible") val communityVisible: Boolean,
    @Json(name = "remixable") val remixable: Boolean,
    @Json(name = "parent_id") val parentId: String?,
    @Json(name = "draft") val draft: Boolean,
    @Json(name = "topic_id") val topicId: String?,
    @Json(name = "npc_id") val npcId: String? = null,
)
