/*
 * Recommends a circle with its unread count, anchor post and new-content flag; every field is
 * nullable with a default.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CircleRecommend(
    @Json(name = "circle") val circle: CircleModel? = null,
    @Json(name = "unread_count") val unreadCount: Int? = 0,
    @Json(name = "anchor_post_id") val anchorPostId: String? = null,
    @Json(name = "has_new_content") val hasNewContent: Boolean? = false,
) : PostsRecommendContent {
}
