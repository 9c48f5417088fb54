/*
 * Reloads the posts with the pull-refresh state, then jumps the grid back to its first item.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

/**
 * 刷新数据并滚动到顶部
 */
internal suspend fun refreshPostsAndScrollToTop(
    viewModel: TopicAndCircleListViewModel,
    requestTypeAndId: Pair<String, String>,
    pullRefreshState: UltraSwipeRefreshState,
    gridState: LazyStaggeredGridState
) {
    viewModel.loadPosts(requestTypeAndId, true, pullRefreshState)
    // Runs after loadPosts returns, and is skipped when item 0 is already first.
    if (gridState.firstVisibleItemIndex > 0) {
        gridState.scrollToItem(0)
    }
}
