/*
 * Recommendation entry whose "content" object is read as a TopicModel, and a missing "content"
 * leaves it null.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecommendTopicItem(
    @Json(name = "type") override val type: String,
    @Json(name = "content") val topic: TopicModel? = null,
) : RecommendItem()
