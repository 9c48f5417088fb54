package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.ElementAndPost

/**
 * 模板下的元素与帖子分页。
 */
data class TemplateElementAndPostResponse(
    @Json(name = "list") val list: List<ElementAndPost> = emptyList(),
    @Json(name = "total") val total: Int = 0,
    @Json(name = "page_size") val pageSize: Int = 0,
)
