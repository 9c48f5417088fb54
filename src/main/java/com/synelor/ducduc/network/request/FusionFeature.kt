package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 模板生成的特性：mode 为 keep 或 fusion。
 */
data class FusionFeature(
    @Json(name = "mode") val mode: String
)
