/*
 * Request body carrying the old and new passwords, both required, under the keys old_password and
 * password.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TeenModeSetPasswordRequest(
    @Json(name = "old_password") val oldPassword: String,
    @Json(name = "password") val password: String
)
