package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 评论点赞请求：cancel 为 true 时取消点赞。
 */
data class LikeCommentRequest(
    @Json(name = "uid") val uid: String,
    @Json(name = "cancel") val cancel: Boolean = false,
)
