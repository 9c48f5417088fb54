/*
 * A request body serialized under the annotated JSON keys, where follow defaults to false and
 * history may be null.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetTabCircleRequest(
    @Json(name = "number") val number: Int,
    @Json(name = "tab") val tab: String,
    @Json(name = "follow") val follow: Boolean = false,
    @Json(name = "history") val history: List<String>?
)
