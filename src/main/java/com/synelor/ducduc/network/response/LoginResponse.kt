package com.synelor.ducduc.network.response

/**
 * 登录结果（UsersApi.ducducLogin）。字段名即 JSON 名，与 domain.LoginState 一致。
 */
data class LoginResponse(
    val access_token: String,
    val refresh_token: String,
    val access_exp: Long,
    val refresh_exp: Long,
    val is_new: Boolean = false
)
