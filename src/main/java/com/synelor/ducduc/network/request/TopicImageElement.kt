/*
 * Request element with a required type and content, plus an optional id that defaults to null.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicImageElement(
    val id: String? = null,
    @Json(name = "type") val type: String,
    @Json(name = "content") val content: String
)
