package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 评论图片的元数据：ratio 为宽高比。
 */
data class ImageMeta(
    @Json(name = "ratio") val ratio: Float? = null
)
