package com.synelor.ducduc.network.request

import com.squareup.moshi.Json

/**
 * 删除评论。
 */
data class DeleteCommentRequest(
    @Json(name = "comment_id") val commentId: String
)
