package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 无模板表单的生成任务：prompt 加引用图片/视频列表。
 */
data class FusionGenerateRequest(
    @Json(name = "entry_point_template_id") val entryPointTemplateId: String,
    @Json(name = "feature") val feature: FusionFeature,
    @Json(name = "ratio") val ratio: String? = null,
    @Json(name = "prompt") val prompt: String,
    @Json(name = "references") val references: List<FusionReference>? = null,
    @Json(name = "source") val source: String? = null,
    @Json(name = "override_task_id") val overrideTaskId: String? = null,
    @Json(name = "used_element_id") val usedElementId: String? = null,
)
