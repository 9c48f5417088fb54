/*
 * Reloads the items of the view model's current tab as a refresh, passing in the pull-to-refresh
 * state.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

/**
 * 内部方法：刷新当前Tab
 */
internal fun RecommendAIFlowViewModelAI.refreshCurrentTab(pullRefreshState: UltraSwipeRefreshState) {
    // With no current tab, nothing is reloaded and the refresh state is left as it is.
    val currentTab = currentTab ?: return
    loadTemplateTabItems(
        tab = currentTab,
        refresh = true,
        refreshState = pullRefreshState
    )
}
