/*
 * Supplies the pull-down header and pull-up footer content for the community square refresh
 * layout. Both only pass progress and flags from UltraSwipeRefreshState on to the default
 * pull-refresh content.
 */
package com.synelor.ducduc.ui.screens.community.square

import androidx.compose.runtime.Composable
import com.synelor.ducduc.ui.components.atoms.pullrefresh.DefaultFooterContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.DefaultRefreshContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

// 社区广场下拉头：跟随下拉进度的转圈和提示文字
@Composable
internal fun TwoLevelHeaderIndicatorContent(state: UltraSwipeRefreshState) {
    // Header progress and the refreshing flag come straight from the state, so the spinner follows
    // the drag.
    DefaultRefreshContent(state.headerProgress, state.isRefreshing, state)
}

// 社区广场上拉尾：圈子列表不断加载，加载中转圈，拖动时提示上拉/松开
@Composable
internal fun EndlessFooterIndicatorContent(state: UltraSwipeRefreshState) {
    // hasMore and isEmpty are fixed, so the footer gets the same list status whatever has loaded.
    DefaultFooterContent(state.footerProgress, state.isLoading, hasMore = true, isEmpty = false, state = state)
}
