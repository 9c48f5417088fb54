/*
 * An enable flag plus optional start and end hours, mapped from the JSON keys enable, start_hour
 * and end_hour.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TeenModeConfig(
    @Json(name = "enable") val enable: Boolean,
    @Json(name = "start_hour") val startHour: Int? = null,
    @Json(name = "end_hour") val endHour: Int? = null,
)
