/*
 * Calls the view model's load with its flag set to true, but only when the list is empty and no
 * fetch is running.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import com.synelor.ducduc.network.response.PostsRecommendItem

/**
 * 当列表为空且不在加载中时，触发加载数据
 */
internal suspend fun loadPostsIfEmpty(
    currentPosts: List<PostsRecommendItem>,
    isFetching: Boolean,
    viewModel: TopicAndCircleListViewModel,
    requestTypeAndId: Pair<String, String>
) {
    if (currentPosts.isEmpty() && !isFetching) {
        viewModel.loadPosts(requestTypeAndId, true)
    }
}
