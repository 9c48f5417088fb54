package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 美化结果：image 为美化后的作品路径。
 */
data class RefineImageResponse(
    @Json(name = "image") val image: String
)
