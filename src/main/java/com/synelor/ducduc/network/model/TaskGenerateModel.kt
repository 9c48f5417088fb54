package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.synelor.ducduc.network.response.PostElement

/**
 * 一个生成任务的状态：status 为 RUNNING、SUCCESS 或 FAILED，resultAsset 为生成出的元素。
 */
data class TaskGenerateModel(
    @Json(name = "uid") val uid: String,
    @Json(name = "status") val status: String? = null,
    @Json(name = "generate_type") val generateType: String? = null,
    @Json(name = "result_asset") val resultAsset: PostElement? = null,
)
