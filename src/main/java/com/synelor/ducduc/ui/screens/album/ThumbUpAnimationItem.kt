package com.synelor.ducduc.ui.screens.album

/**
 * 一次点赞动画：[id] 唯一标识（用作 key），[startY] 纵向起点（像素）。
 */
data class ThumbUpAnimationItem(
    val id: String,
    val startY: Float
)
