/*
 * Holds one page of system messages decoded from JSON, mapping the snake_case keys to properties.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.SystemMessage

/**
 * Only sessionId has a default, so a missing key for any other property fails decoding.
 */
@JsonClass(generateAdapter = true)
data class SystemMessageListResponse(
    @Json(name = "page_number")
    val pageNumber: Int,
    @Json(name = "page_size")
    val pageSize: Int,
    val total: Int,
    val list: List<SystemMessage>,
    @Json(name = "session_id")
    val sessionId: String? = null,
)
