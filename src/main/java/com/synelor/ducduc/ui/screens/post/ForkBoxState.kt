package com.synelor.ducduc.ui.screens.post

/**
 * 家族栏的状态：selectedPostId 为当前选中的帖子，isAtStart 表示二创列表滚动在最开头（收起手势据此判断）。
 */
data class ForkBoxState(
    val selectedPostId: String? = null,
    val isAtStart: Boolean = true,
)
