/*
 * Holds a topic message's name, cover, description, result and current topic as decoded from JSON,
 * and any of these may be null.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.response.TopicModel

@JsonClass(generateAdapter = true)
data class TopicMessageContent(
    @Json(name = "name")
    val name: String?,
    @Json(name = "cover")
    val cover: String?,
    @Json(name = "description")
    val description: String?,
    @Json(name = "result")
    val result: String?,
    @Json(name = "current_topic")
    val currentTopic: TopicModel?,
)
