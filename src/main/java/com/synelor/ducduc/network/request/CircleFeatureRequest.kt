/*
 * Request naming a circle and a count, whose cursor defaults to zero when absent from the JSON.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CircleFeatureRequest(
    @Json(name = "circle")
    val circleId: String,
    @Json(name = "cursor")
    val cursor: Long = 0,
    @Json(name = "number")
    val number: Int,
)
