/*
 * Carries optional video and image Template values, each null when its key is missing.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NoTemplatesResponse(
    @Json(name = "video") val videoNoTemplate: Template? = null,
    @Json(name = "image") val imageNoTemplate: Template? = null,
)
