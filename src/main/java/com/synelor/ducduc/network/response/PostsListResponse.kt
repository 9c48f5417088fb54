package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.PostModel

/**
 * 帖子分页（帖子列表、草稿）。JSON 名与构造形状由 PostsListResponseJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class PostsListResponse(
    @Json(name = "page_number") val pageNumber: Int,
    @Json(name = "page_size") val pageSize: Int,
    @Json(name = "total") val total: Int,
    @Json(name = "list") val list: List<PostModel>,
    @Json(name = "max_id") val maxId: Long? = null,
    @Json(name = "min_id") val minId: Long? = null,
    @Json(name = "session_id") val sessionId: String? = null,
)
