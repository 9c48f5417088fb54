package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 举报用户（BasePostViewModel 按 uid、userId、type、reason 的顺序传参）。
 */
data class UsersTipOffRequest(
    @Json(name = "uid") val uid: String?,
    @Json(name = "user_id") val userId: String?,
    @Json(name = "type") val type: Int,
    @Json(name = "reason") val reason: String?,
)
