package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.UserModel

/**
 * 邀请码结果响应
 */
@JsonClass(generateAdapter = true)
data class InviteCodeResultResponse(
    @Json(name = "currency")
    val currency: Int?,
    @Json(name = "inviter")
    val inviter: UserModel? = null
)
