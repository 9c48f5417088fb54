/*
 * Shows the pull-refresh indicator while the view model refreshes the current topic by its uid.
 */
package com.synelor.ducduc.ui.screens.topics

import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

suspend fun refreshTopicDetail(
    pullRefreshState: UltraSwipeRefreshState,
    viewModel: TopicDetailViewModel,
    currentTopicModel: TopicModel
) {
    try {
        pullRefreshState.isRefreshing = true
        viewModel.refresh(currentTopicModel.uid)
    } finally {
        // The finally block clears the flag even if refresh throws or is cancelled.
        pullRefreshState.isRefreshing = false
    }
}
