package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 活动合照：stageId 为活动阶段，userInput 为参与者上传的照片，manual 表示手动触发。
 */
data class GroupPhotoRequest(
    @Json(name = "stage_id") val stageId: String,
    @Json(name = "user_input") val userInput: UserInput,
    @Json(name = "manual") val manual: Boolean? = null,
)
