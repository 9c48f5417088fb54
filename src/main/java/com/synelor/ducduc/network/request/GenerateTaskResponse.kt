package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 创建生成任务后的结果（调用方只用 uid）。JSON 名与构造形状由 GenerateTaskResponseJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class GenerateTaskResponse(
    @Json(name = "uid") val uid: String,
    @Json(name = "entry_point_post_id") val entryPointPostId: String? = null,
    @Json(name = "materials") val materials: List<GenerateMaterialItem> = emptyList(),
    @Json(name = "prompt") val prompt: String? = null,
    @Json(name = "template") val template: Any? = null,
    @Json(name = "status") val status: String,
    @Json(name = "generate_type") val generateType: String,
    @Json(name = "result_asset") val resultAsset: String? = null,
    @Json(name = "progress") val progress: Int = 0,
)
