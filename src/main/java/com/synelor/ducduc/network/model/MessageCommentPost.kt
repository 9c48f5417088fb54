package com.synelor.ducduc.network.model

import com.squareup.moshi.Json

/**
 * 评论消息的内容：评论本身及其入口帖子、承载帖子与父帖子。
 */
data class MessageCommentPost(
    @Json(name = "comment") val comment: PostModel? = null,
    @Json(name = "entry_point_post") val entryPointPost: PostModel? = null,
    @Json(name = "carriage_post") val carriagePost: PostModel? = null,
    @Json(name = "parent") val parent: PostModel? = null,
)
