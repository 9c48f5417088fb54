/*
 * Holds a request body where identity_token and source are required, six strings may stay null,
 * and language and alias fall back to fixed defaults.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(
    /**
     * token
     */
    val identity_token: String,
    /**
     * 来源
     */
    val source: Int,
    val captcha_rand_str: String? = null,
    val captcha_ticket: String? = null,
    val valid_code: String? = null,
    val language: String = "zh",
    val openid: String? = null,
    val name: String? = null,
    val email: String? = null,
    val alias: String = "hajimi"
) {
}
