package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 发起玩法活动邀请：uid 为活动脚本，userInput 为邀请者上传的照片。
 */
data class SendPlayActivityInvitationRequest(
    @Json(name = "uid") val uid: String,
    @Json(name = "user_input") val userInput: UserInput,
    @Json(name = "half") val half: Boolean? = null,
)
