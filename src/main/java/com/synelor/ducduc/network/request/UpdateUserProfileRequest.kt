package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 修改个人资料：只发送本次修改的字段，其余为 null。
 */
data class UpdateUserProfileRequest(
    @Json(name = "name") val name: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "invite_code") val inviteCode: String? = null,
    @Json(name = "background") val background: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
)
