package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.ui.SharedViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 话题圈子列表页的分页内容：第 page 页对应 (类型, id) 表中的一项，底部留出导航栏高度。
 */
internal fun TopicAndCirclesListPageContent(
    topicAndCircleListViewModel: TopicAndCircleListViewModel,
    scope: CoroutineScope,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    navigationBarHeight: Dp,
): @Composable PagerScope.(Int) -> Unit = { page ->
    HorizontalPagerPageContent(
        pageIndex = page,
        viewModel = topicAndCircleListViewModel,
        scope = scope,
        sharedViewModel = sharedViewModel,
        navController = navController,
        bottomPadding = navigationBarHeight.value
    )
}

/**
 * 一页的下拉刷新内容：该话题/圈子的动态列表（bottomPadding 以 dp 计）。
 */
internal fun TopicAndCirclesListPageContent(
    isRefreshing: Boolean,
    listState: LazyStaggeredGridState,
    posts: List<PostsRecommendItem>,
    scope: CoroutineScope,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    viewModel: TopicAndCircleListViewModel,
    loadingMore: Boolean,
    hasMore: Boolean,
    bottomPadding: Float,
): @Composable () -> Unit = {
    TopicAndCirclesListGrid(
        isFetching = isRefreshing,
        gridState = listState,
        currentPosts = posts,
        scope = scope,
        sharedViewModel = sharedViewModel,
        navController = navController,
        viewModel = viewModel,
        isLoadingMore = loadingMore,
        hasMore = hasMore,
        bottomPadding = bottomPadding.dp
    )
}
