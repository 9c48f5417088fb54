package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 活动卡片封面图及其尺寸（宽高比用于排版）。
 */
data class CardCover(
    @Json(name = "image") val image: String,
    @Json(name = "width") val width: Int,
    @Json(name = "height") val height: Int,
)
