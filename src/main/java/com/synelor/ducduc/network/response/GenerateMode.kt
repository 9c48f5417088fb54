package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 模板的生成模式配置：defaultOption 为默认模式码（keep 或 fusion），少于两个选项时不可切换。
 */
data class GenerateMode(
    @Json(name = "default_option") val defaultOption: String? = null,
    @Json(name = "options") val options: List<GenerateOption>? = null,
)
