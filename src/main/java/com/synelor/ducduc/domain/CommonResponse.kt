package com.synelor.ducduc.domain

/**
 * 所有接口的响应信封。code 200 为成功；401 未登录（跳转 PHONE_LOGIN）；451 内容可能涉及隐私或敏感信息。
 * message 为服务端提示，非 200 时可直接展示。
 */
data class CommonResponse<T>(
    val code: Int,
    val data: T? = null,
    val message: String? = null,
    val success: Boolean? = null
)
