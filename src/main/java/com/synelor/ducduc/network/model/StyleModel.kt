/*
 * Holds optional theme colour strings from the JSON key theme_colors, null by default.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StyleModel(@Json(name = "theme_colors") val themeColors:List<String>? = null)
