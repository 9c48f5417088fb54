package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 模板信息：alternatives 为可视作同一模板的其他 uid（见 isSameTemplate）。
 */
data class TemplateInfo(
    @Json(name = "uid") val uid: String,
    @Json(name = "name") val name: String,
    @Json(name = "placeholder") val placeholder: String? = null,
    @Json(name = "thumbnail") val thumbnail: Thumbnail,
    @Json(name = "alternatives") val alternatives: List<String>? = null,
)
