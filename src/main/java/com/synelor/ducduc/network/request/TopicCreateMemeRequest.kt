/*
 * Request body holding three required strings, name, cover and description, plus a required list
 * of TopicImageElement entries.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicCreateMemeRequest(
    @Json(name = "name") val name: String,
    @Json(name = "cover") val cover: String,
    @Json(name = "description") val description: String,
    @Json(name = "elements") val elements: List<TopicImageElement>
)
