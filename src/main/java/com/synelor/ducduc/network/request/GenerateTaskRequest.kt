package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 活动免费生成任务：modelInput 为邀请者上传的图片。
 */
data class GenerateTaskRequest(
    @Json(name = "ai_model") val aiModel: String?,
    @Json(name = "activity_id") val activityId: String?,
    @Json(name = "inviter_task_id") val inviterTaskId: String?,
    @Json(name = "generate_type") val generateType: String,
    @Json(name = "model_input") val modelInput: UserInput,
)
