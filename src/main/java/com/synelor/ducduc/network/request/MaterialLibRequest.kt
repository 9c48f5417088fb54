/*
 * Request body with six JSON fields: number, tab and hot must be supplied, while collect defaults
 * to false and types and history default to null.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MaterialLibRequest(
    @Json(name = "number") val number: Int,
    @Json(name = "collect") val collect: Boolean = false,
    @Json(name = "types") val types: List<String>? = null,
    @Json(name = "tab") val tab: String,
    @Json(name = "hot") val hot: Boolean,
    @Json(name = "history") val history: List<String>? = null
)
