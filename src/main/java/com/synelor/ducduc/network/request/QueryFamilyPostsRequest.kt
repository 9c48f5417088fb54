package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 同家族帖子请求：uid 为主帖，cursor 为上一页返回的游标，首页为 null。
 */
data class QueryFamilyPostsRequest(
    @Json(name = "uid") val uid: String,
    @Json(name = "cursor") val cursor: Long? = null,
    @Json(name = "page_size") val pageSize: Int = 20,
)
