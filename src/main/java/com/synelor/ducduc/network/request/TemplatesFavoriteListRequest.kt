/*
 * Request body with a required number and an optional cursor defaulting to null.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemplatesFavoriteListRequest(
    @Json(name = "number") val number: Int,
    val cursor: Long? = null,
)
