/*
 * Request body pairing an optional biz string with an optional list of EventReport entries.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportEventRequest(
    @Json(name = "biz")
    val biz: String?,
    @Json(name = "events")
    val events: List<EventReport>?,
)
