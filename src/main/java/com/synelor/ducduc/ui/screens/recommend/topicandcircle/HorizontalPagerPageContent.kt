/*
 * Renders one page of a horizontal pager for topic and circle lists. The page index is mapped
 * through the view model to a type-and-id pair, whose second part keys that tab's posts, loading
 * flags and grid scroll state. A launched effect asks for the first load, and refresh and
 * load-more gestures go to suspend helpers launched in the caller's coroutine scope. While the tab
 * has no posts, an empty-state view is layered over the refreshable list.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun PagerScope.HorizontalPagerPageContent(
    pageIndex: Int,
    viewModel: TopicAndCircleListViewModel,
    scope: CoroutineScope,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    bottomPadding: Float
) {
    // Runs on every composition of this page, not just when the page index changes.
    Log.e("TopicAndCirclesListScreen", "HorizontalPager  pageIndex: $pageIndex")
    // 使用索引重新获取页面数据，确保与当前页面同步
    val pageType = viewModel.getTopicAndCirclesTypeAndIdByPage(pageIndex) ?: return
    // The tab id keys every per-tab lookup below, so two pages with the same id would share posts
    // and flags.
    val tabId = pageType.second

    // 响应式获取当前标签页的数据
    val posts =
        viewModel.getDynamicTabPosts(tabId)
    val loadingMore = viewModel.getDynamicTabLoadingMore(tabId)
    val hasMore = viewModel.getDynamicTabHasMore(tabId)
    // A tab with no entry in the fetching map is treated as not fetching.
    val isRefreshing =
        viewModel.dynamicTabsIsFetching[tabId] ?: false

    // 状态初始化
    val swipeRefreshState = rememberUltraSwipeRefreshState()
    // Keyed on the tab id, so the scroll position resets if this pager slot is reused for another
    // tab.
    val listState = remember(tabId) { LazyStaggeredGridState() }

    // A new lambda is built whenever posts, the fetch flag or the page mapping changes.
    val preloadEffect: suspend CoroutineScope.() -> Unit = remember(
        posts,
        isRefreshing,
        viewModel,
        pageType
    ) {
        {
            loadPostsIfEmpty(
                currentPosts = posts,
                isFetching = isRefreshing,
                viewModel = viewModel,
                requestTypeAndId = pageType
            )
        }
    }

    // The lambda is the effect's key as well as its block, so a change in posts or the fetch flag
    // cancels the running effect and relaunches it with fresh values.
    LaunchedEffect(tabId, preloadEffect)

    // 页面内容
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // UltraSwipeRefresh stays composed while posts is empty, so pull-to-refresh can retry a
        // failed or empty first load; EmptyContent is drawn over it.
        run {
            // The lambda is remembered so the refresh component sees the same callback across
            // recompositions. The grid state is a key because the helper also receives it to
            // scroll the list back to the top.
            val refreshBlock = remember<() -> Unit>(
                scope,
                viewModel,
                pageType,
                swipeRefreshState,
                listState
            ) {
                {
                    scope.launch {
                        refreshPostsAndScrollToTop(
                            viewModel = viewModel,
                            requestTypeAndId = pageType,
                            pullRefreshState = swipeRefreshState,
                            gridState = listState,
                        )
                    }
                }
            }
            // Unlike refresh, load-more never touches the grid state, so that state is not a key
            // here.
            val loadMoreBlock = remember<() -> Unit>(scope, viewModel, pageType, swipeRefreshState) {
                {
                    scope.launch {
                        loadMorePostsWithState(
                            viewModel = viewModel,
                            requestTypeAndId = pageType,
                            pullRefreshState = swipeRefreshState,
                        )
                    }
                }
            }
            UltraSwipeRefresh(
                state = swipeRefreshState,
                onRefresh = refreshBlock,
                onLoadMore = loadMoreBlock,
                headerScrollMode = NestedScrollMode.FixedContent,
                footerScrollMode = NestedScrollMode.Translate,
                headerIndicator = TopicAndCirclesListScreenSingletons.refreshHeaderContent,
                footerIndicator = TopicAndCirclesListScreenSingletons.loadMoreLoadingContent,
                content = TopicAndCirclesListPageContent(
                    isRefreshing = isRefreshing,
                    listState = listState,
                    posts = posts,
                    scope = scope,
                    sharedViewModel = sharedViewModel,
                    navController = navController,
                    viewModel = viewModel,
                    loadingMore = loadingMore,
                    hasMore = hasMore,
                    bottomPadding = bottomPadding
                )
            )
        }
        if (posts.isEmpty()) {
            // The negative offset lifts the empty-state view 50dp above the box's top-start
            // corner.
            EmptyContent(offsetY = (-50).dp)
        }
    }
}
