package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 模板标签页：type 为模板类型（image、gif、video）。JSON 名来自 TemplateTabsRequestJsonAdapter。
 */
@JsonClass(generateAdapter = true)
data class TemplateTabsRequest(
    @Json(name = "type") val type: String
)
