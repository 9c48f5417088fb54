package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 图片或内容的像素尺寸；宽为 0 表示未知。
 */
data class Shape(
    @Json(name = "width") val width: Int = 0,
    @Json(name = "height") val height: Int = 0,
)
