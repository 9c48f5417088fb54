package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 带标签的模板列表（TemplateApi.getTaggedTemplates，TutorialResponse.tagged_templates）。
 */
data class TaggedTemplateResponse(
    @Json(name = "items") val items: List<TaggedTemplateInfo>? = null
)
