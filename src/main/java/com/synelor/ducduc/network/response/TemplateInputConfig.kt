package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 输入型表单组件可接受的输入（图片、视频、文字）。
 */
data class TemplateInputConfig(
    @Json(name = "alternatives") val alternatives: List<TemplateAlternative>? = null,
    @Json(name = "placeholder") val placeholder: String? = null
)
