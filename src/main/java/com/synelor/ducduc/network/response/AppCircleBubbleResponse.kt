package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** 应用内圈子气泡的响应 */
@JsonClass(generateAdapter = true)
data class AppCircleBubbleResponse(
    @param:Json(name = "has_bubble") val hasBubble: Boolean?,
    @param:Json(name = "bubble") val bubble: AppCircleBubble? = null,
)
