package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 发帖时的结构化标签建议：color 为颜色值字符串。
 */
data class StructTag(
    @Json(name = "name") val name: String,
    @Json(name = "color") val color: String? = null,
)
