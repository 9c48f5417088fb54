/*
 * Request body holding a page index and a count, serialized under snake_case keys.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicPostRequest(
   @Json(name = "page_index") val pageIndex: Int,
   @Json(name = "number") val number: Int,
)
