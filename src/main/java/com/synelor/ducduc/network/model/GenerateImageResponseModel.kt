package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 画板生图结果：image 为作品路径，seed 供下一次美化使用。
 */
data class GenerateImageResponseModel(
    @Json(name = "image") val image: String,
    @Json(name = "seed") val seed: Int,
)
