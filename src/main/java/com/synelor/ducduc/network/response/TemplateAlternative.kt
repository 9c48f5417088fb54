package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 一种可接受的输入：type 为 image、video 或 text，text 为该输入的提示文字。
 */
data class TemplateAlternative(
    @Json(name = "type") val type: String,
    @Json(name = "text") val text: String = "",
)
