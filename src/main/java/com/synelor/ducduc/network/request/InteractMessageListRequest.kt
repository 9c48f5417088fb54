/*
 * Defines four request fields, each with a default; three take their JSON keys from @Json and
 * version uses its own name.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class InteractMessageListRequest(
    @Json(name = "page_number") var pageNumber: Int = 8,
    @Json(name = "last_min_id") var lastMinId: Long? = null,
    @Json(name = "catalogue") val catalogue: String = "",
    val version: Int? = 6
)
