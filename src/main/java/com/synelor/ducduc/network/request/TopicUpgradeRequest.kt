/*
 * Request body carrying a user id, a cover, a description and a list of image elements, all
 * required and non-null.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicUpgradeRequest(
    @Json(name = "uid") val uid: String,
    @Json(name = "cover") val cover: String,
    @Json(name = "description") val description: String,
    @Json(name = "elements") val elements: List<TopicImageElement>
)
