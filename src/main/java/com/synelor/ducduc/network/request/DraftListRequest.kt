package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 草稿分页请求：minId 为上一页的 min_id，首页为 null。
 */
data class DraftListRequest(
    @Json(name = "min_id") val minId: Long? = null,
    @Json(name = "page_size") val pageSize: Int = 20,
    @Json(name = "encrypt") val encrypt: Int? = null,
)
