/*
 * Pairs an optional circle with its optional list of hot posts, both read from JSON by Moshi.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.PostModel

@JsonClass(generateAdapter = true)
data class CircleListItem(
    @Json(name = "circle") val circle: CircleModel? = null,
    @Json(name = "hot_posts") val hotPosts: List<PostModel>? = null
)
