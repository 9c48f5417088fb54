package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.BasicMessageModel

/**
 * 互动消息分页，list 按 type 解析为各消息子类。JSON 名与构造形状由 InteractMessageListResponseJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class InteractMessageListResponse(
    @Json(name = "page_number") val pageNumber: Int,
    @Json(name = "page_size") val pageSize: Int,
    @Json(name = "min_id") val minId: Long? = null,
    @Json(name = "max_id") val maxId: Long? = null,
    @Json(name = "total") val total: Int,
    @Json(name = "sum") val sum: Int,
    @Json(name = "list") val list: List<BasicMessageModel>,
    @Json(name = "session_id") val sessionId: String? = null,
)
