/*
 * Runs pull-to-refresh: asks the view model for a full reload, then jumps the current tab's grid
 * back to its first item.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

import kotlinx.coroutines.CoroutineScope

// 下拉刷新处理函数
suspend fun refreshRecommendPosts(viewModel: RecommendViewModel, coroutineScope: CoroutineScope, pullRefreshState: UltraSwipeRefreshState, currentTabScrollState: LazyStaggeredGridState?){
    // 总是触发完整刷新，无论当前在哪个位置
    viewModel.loadPosts(true, coroutineScope, pullRefreshState)

    // 不在顶部时滚动到顶部
    if ((currentTabScrollState?.firstVisibleItemIndex ?: 0) > 0) {
        // A null grid state counts as already at the top, so nothing scrolls.
        currentTabScrollState?.scrollToItem(0)
    }
}
