package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 模板的表单结构：按顺序排列的表单组件。
 */
data class TemplateFormSchema(
    @Json(name = "components") val components: List<TemplateFormComponent>? = null
)
