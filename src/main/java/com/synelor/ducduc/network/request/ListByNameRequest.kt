package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 按名称查询圈子或话题；空名称返回推荐列表。
 */
@JsonClass(generateAdapter = true)
data class ListByNameRequest(
    @Json(name = "name") val name: String
)
