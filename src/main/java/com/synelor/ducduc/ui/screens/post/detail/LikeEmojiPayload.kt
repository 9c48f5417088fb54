package com.synelor.ducduc.ui.screens.post.detail

/**
 * 最近一次成功点赞：pid 为帖子 uid，type 为点赞类型（如 "Like"），用于封面上的点赞动画。
 */
data class LikeEmojiPayload(
    val pid: String,
    val type: String,
)
