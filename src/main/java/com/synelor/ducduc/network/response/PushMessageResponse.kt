/*
 * Pairs a required type string with the push payload decoded by PushMessageContentJsonAdapter.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PushMessageResponse(
    @Json(name = "type") val type: String,
    @Json(name = "content") val content: PushMessageContent
)
