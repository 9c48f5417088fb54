/*
 * Request body wrapping a required list of StarFollowModel items under the JSON key items.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StarFollowRequest(
    @Json(name = "items")
    val items: List<StarFollowModel>,
)
