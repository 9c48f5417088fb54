package com.synelor.ducduc.ui.screens.community.detail

import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

/**
 * Refreshes the content of the currently selected tab.
 * 
 * @param pullRefreshState The state of the pull-to-refresh indicator
 * @param viewModel The view model managing the circle data
 * @param circle The circle model containing the circle data
 */
suspend fun refreshCurrentTab(pullRefreshState: UltraSwipeRefreshState, viewModel: CircleDetailViewModel, circle: CircleModel) {
    // The indicator shows while the selected tab is refreshed.
    pullRefreshState.isRefreshing = true
    viewModel.refreshTab(viewModel.selectedTabIndex, circle)
    // Not reached when refreshTab throws; nothing here resets the flag then.
    pullRefreshState.isRefreshing = false
}
