/*
 * Shows the refreshing indicator, refreshes the selected tab for the current user id, then hides
 * the indicator again.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.State
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

suspend fun pullRefresh(pullRefreshState: UltraSwipeRefreshState, viewModelState: ProfileViewModel, userIdState: State<String>) {
    pullRefreshState.isRefreshing = true
    viewModelState.refreshTab(viewModelState.selectedTabIndex, userIdState.value)
    pullRefreshState.isRefreshing = false
}
