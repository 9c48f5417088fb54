package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 我的帖子/评论/收藏分页请求。lastCursor 为上一页返回的 cursor，首页为 null。
 */
data class MyPostListRequest(
    @Json(name = "page_size") val pageSize: Int = 20,
    @Json(name = "cursor") val lastCursor: Long? = null,
)
