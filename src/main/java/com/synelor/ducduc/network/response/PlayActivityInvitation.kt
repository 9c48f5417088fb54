package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.UserModel

/**
 * 一次玩法活动邀请：script 为活动脚本，userInput 为邀请者上传的照片，createTime 为毫秒时间戳。
 */
data class PlayActivityInvitation(
    @Json(name = "invite_code") val inviteCode: String? = null,
    @Json(name = "stage_id") val stageId: String,
    @Json(name = "script") val script: PlayContent,
    @Json(name = "user_input") val userInput: UserInput,
    @Json(name = "user") val user: UserModel,
    @Json(name = "create_time") val createTime: Long = 0L,
    @Json(name = "collect_count") val collectCount: Int = 0,
)
