package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 按模板表单生成：form 的键为表单组件名。
 */
data class FusionGenerateWithFormRequest(
    @Json(name = "entry_point_template_id") val entryPointTemplateId: String,
    @Json(name = "feature") val feature: FusionFeature,
    @Json(name = "ratio") val ratio: String? = null,
    @Json(name = "form") val form: Map<String, FusionReference>? = null,
    @Json(name = "source") val source: String? = null,
    @Json(name = "override_task_id") val overrideTaskId: String? = null,
    @Json(name = "used_element_id") val usedElementId: String? = null,
)
