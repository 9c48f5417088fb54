package com.synelor.ducduc.ui.screens.post.detail

/**
 * 帖子内容列表的滚动位置，对应 LazyListState 的首个可见项下标与偏移。
 */
data class ScrollPosition(
    val firstVisibleItemIndex: Int = 0,
    val firstVisibleItemScrollOffset: Int = 0,
)
