/*
 * Holds recommendation content with an optional circle list and top topic, and each is null when
 * absent.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicsAndCirclesContent(
    val circles: List<CircleRecommend>? = null,

    @param:Json(name = "topic_top") val topTopic: TopicsRecommend? = null,
) : PostsRecommendContent
