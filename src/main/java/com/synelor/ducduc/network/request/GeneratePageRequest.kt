/*
 * Holds a required count and direction plus an optional types list and cursor, both defaulting to
 * null, each under its @Json name.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GeneratePageRequest(
    @Json(name = "number")
    val number: Int,
    @Json(name = "types")
    val types: List<String>? = null,
    @Json(name = "direction")
    val direction: String,
    @Json(name = "cursor")
    val cursor: Long? = null,
)
