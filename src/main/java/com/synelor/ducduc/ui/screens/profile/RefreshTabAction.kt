package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import kotlinx.coroutines.CoroutineScope

private class RefreshTabAction(
    private val pullRefreshState: UltraSwipeRefreshState,
    private val viewModel: ThirdProfileViewModel,
    private val userId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The indicator stays on while refreshTab suspends. An exception skips the reset below.
        pullRefreshState.isRefreshing = true
        val index = viewModel.selectedTabIndex
        viewModel.refreshTab(index, userId)
        pullRefreshState.isRefreshing = false
    }
}
