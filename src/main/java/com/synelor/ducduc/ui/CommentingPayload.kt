package com.synelor.ducduc.ui

/**
 * 正在评论的帖子：id 为帖子 uid，type 为评论动作（如 "Like"），决定播放哪段互动视频。
 */
data class CommentingPayload(
    val id: String,
    val type: String,
)
