package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 综合搜索的一页：type 为搜索标签，history 为已返回结果的 uid（刷新时为空）。
 */
data class SearchRequest(
    @Json(name = "query") val query: String,
    @Json(name = "type") val type: String,
    @Json(name = "number") val number: Int,
    @Json(name = "history") val history: List<String> = emptyList(),
)
