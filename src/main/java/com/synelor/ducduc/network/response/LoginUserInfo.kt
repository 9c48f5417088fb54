/*
 * Holds the optional user id from a login response.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginUserInfo(
    val user_id: String?
)
