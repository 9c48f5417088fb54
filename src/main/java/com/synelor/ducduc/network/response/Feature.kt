/*
 * Settings read from snake_case JSON keys; absent image counts default to 0, while generateMode
 * has no default.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Feature (
    @Json(name = "min_image_number") val minImageNumber: Int? = 0,
    @Json(name = "max_image_number") val maxImageNumber: Int? = 0,
    @Json(name = "generate_mode") val generateMode: GenerateMode?,
)
