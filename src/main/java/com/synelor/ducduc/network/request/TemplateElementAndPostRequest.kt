package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 模板下的元素与帖子（最热）：filterOut 为已加载元素的 uid，刷新时为空。
 */
data class TemplateElementAndPostRequest(
    @Json(name = "limit") val limit: Int,
    @Json(name = "tid") val tid: String,
    @Json(name = "filter_out") val filterOut: List<String> = emptyList(),
)
