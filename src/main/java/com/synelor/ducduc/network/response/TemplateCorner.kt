/*
 * Holds three optional strings, background_color, label and value, each defaulting to null when
 * absent.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemplateCorner(
    @Json(name = "background_color") val backgroundColor: String? = null,
    @Json(name = "label") val label: String? = null,
    @Json(name = "value") val value: String? = null,
)
