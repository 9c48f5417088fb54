/*
 * Request body pairing an enable flag with a password, sent as JSON keys enable and password.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToggleTeenModeRequest(
    @Json(name = "enable") val enable: Boolean,
    @Json(name = "password") val password: String
)
