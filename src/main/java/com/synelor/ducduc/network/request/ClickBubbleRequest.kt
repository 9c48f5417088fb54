package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * circle_id is required and has no default, and null is rejected.
 */
@JsonClass(generateAdapter = true)
data class ClickBubbleRequest(
    @Json(name = "circle_id")
    val circleId: String,
)
