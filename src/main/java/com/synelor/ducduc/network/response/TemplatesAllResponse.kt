package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * TemplateApi.getTemplatesAll 的结果：按媒体类型分组的模板，缺少的分组为 null。
 */
data class TemplatesAllResponse(
    @Json(name = "image") val image: TemplateTypeData? = null,
    @Json(name = "gif") val gif: TemplateTypeData? = null,
    @Json(name = "video") val video: TemplateTypeData? = null
)
