/*
 * Carries optional styling strings for a button and a name, decoded from snake_case JSON keys.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter at build time, and every field is nullable, so JSON null is accepted
 * for any key.
 */
@JsonClass(generateAdapter = true)
data class Style(
    @Json(name = "button_bg_color")
    val buttonBgColor: String?,

    @Json(name = "button_border_color")
    val buttonBorderColor: String?,

    @Json(name = "button_text_color")
    val buttonTextColor: String?,

    @Json(name = "button_text")
    val buttonText: String?,

    @Json(name = "name_color")
    val nameColor: String?
)
