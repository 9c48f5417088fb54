/*
 * Wrapper for the "galaxies" array, where each element is decoded as a StarGroup.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StarGroupResponse(
    @Json(name = "galaxies")
    val galaxies: List<StarGroup>? = null
)
