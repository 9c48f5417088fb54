/*
 * Holds one page of TemplateRecommend items with the has_more flag and a cursor, all of them
 * nullable with defaults.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemplateRecommendResponse(
    @Json(name = "items")
    val items: List<TemplateRecommend>? = null,
    @Json(name = "has_more")
    val hasMore: Boolean? = false,
    val cursor: Long? = null
)
