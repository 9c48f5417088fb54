/*
 * Holds a recommended topic with its unread count, anchor post id and new-content flag; when
 * absent, these default to null, 0, null and false.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicsRecommend(
    val topic: TopicModel? = null,

    @param:Json(name = "unread_count") val unreadCount: Int? = 0,

    @param:Json(name = "anchor_post_id") val anchorPostId: String? = null,

    @param:Json(name = "has_new_content") val hasNewContent: Boolean? = false,
) : PostsRecommendContent
