package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import kotlinx.coroutines.CoroutineScope

private class RefreshTabAction(
    private val pullRefreshState: UltraSwipeRefreshState,
    private val viewModel: ThirdProfileViewModel,
    private val userId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The indicator stays on while refreshTab suspends. The reset below runs even on an exception.
        pullRefreshState.isRefreshing = true
        try {
            val index = viewModel.selectedTabIndex
            viewModel.refreshTab(index, userId)
        } finally {
            pullRefreshState.isRefreshing = false
        }
    }
}
