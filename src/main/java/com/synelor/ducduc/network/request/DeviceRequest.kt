/*
 * Holds the nullable device brand and model, plus an alias that has a default.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceRequest(
    val brand: String?,
    val model: String?,
    val alias: String = "hajimi"
)
