package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 一个标签下的一组模板。
 */
data class TaggedTemplateInfo(
    @Json(name = "tag") val tag: TemplateTag? = null,
    @Json(name = "templates") val templates: List<Template> = emptyList(),
)
