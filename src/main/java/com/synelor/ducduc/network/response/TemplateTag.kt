package com.synelor.ducduc.network.response

import com.squareup.moshi.Json

/**
 * 模板标签：tag 为标签码，按标签分组的模板与上报选择模板时的来源标签都用它。
 */
data class TemplateTag(
    @Json(name = "tag") val tag: String? = null
)
