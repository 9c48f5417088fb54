package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 二次创作的生成特性：mode 为 keep 或 fusion。
 */
data class RemixFeature(
    @Json(name = "mode") val mode: String
)
