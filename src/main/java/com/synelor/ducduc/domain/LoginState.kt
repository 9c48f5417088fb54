package com.synelor.ducduc.domain

/**
 * 登录成功后保存的登录态（字段名与登录接口返回一致），由 StateRepository 持久化。
 */
data class LoginState(
    val access_token: String?,
    val refresh_token: String?,
    val access_exp: Long?,
    val refresh_exp: Long?,
    val is_new: Boolean?
)
