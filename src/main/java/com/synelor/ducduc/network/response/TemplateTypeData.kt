package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 一种模板类型（image、gif、video）下按标签分组的模板。
 */
data class TemplateTypeData(
    @Json(name = "items") val items: List<TaggedTemplateInfo> = emptyList()
)
