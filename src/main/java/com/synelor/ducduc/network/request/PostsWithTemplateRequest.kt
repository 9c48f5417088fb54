package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 按模板发布作品。JSON 名与构造形状由 PostsWithTemplateRequestJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class PostsWithTemplateRequest(
    @Json(name = "references") val references: List<String>? = null,
    @Json(name = "prompt") val prompt: String? = null,
    @Json(name = "topic_id") val topicId: String? = null,
    @Json(name = "update_id") val updateId: String? = null,
    @Json(name = "template_id") val templateId: String,
    @Json(name = "ratio") val ratio: String? = null,
    @Json(name = "manual") val manual: Boolean? = null,
    @Json(name = "unique_id") val uniqueId: String? = null,
    @Json(name = "form_input") val formInput: Map<String, ConjureFormInputValueItem>? = null,
    @Json(name = "version") val version: Int? = null,
    @Json(name = "related_ids_v2") val relatedIdsV2: List<String?>? = null,
)
