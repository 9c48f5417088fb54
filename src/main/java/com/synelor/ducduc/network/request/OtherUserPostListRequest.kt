package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 他人作品分页请求。cursor 为上一页返回的 cursor，首页为 null。
 */
data class OtherUserPostListRequest(
    @Json(name = "user_id") val userId: String,
    @Json(name = "page_size") val pageSize: Int = 20,
    @Json(name = "cursor") val cursor: Long? = null,
)
