/*
 * Holds a page of TopicModel items with paging fields under snake_case keys and an optional
 * cursor.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicCollectResponse(
    @Json(name = "page_number")
    val pageNumber: Int,
    @Json(name = "page_size")
    val pageSize: Int,
    val total: Int,
    val list: List<TopicModel>,
    val cursor: Long?
)
