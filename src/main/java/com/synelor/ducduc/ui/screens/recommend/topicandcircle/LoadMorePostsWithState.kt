/*
 * Forwards a load-more request for the given type-and-id pair to the view model, passing the
 * pull-refresh state along.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

/**
 * 加载更多数据
 */
internal suspend fun loadMorePostsWithState(
    viewModel: TopicAndCircleListViewModel,
    requestTypeAndId: Pair<String, String>,
    pullRefreshState: UltraSwipeRefreshState
) {
    viewModel.loadMorePosts(requestTypeAndId, pullRefreshState)
}
