/*
 * Builds the recommend screen column: a tab strip above a horizontal pager with one page per
 * recommend tab, or an empty placeholder when the tab list is empty. Tab titles come from
 * recommendTabs. The strip's highlight comes from viewModel.selectedTabIndex, not from pagerState.
 * Tapping a tab starts a coroutine on coroutineScope that moves pagerState to that index. Each
 * page is drawn by RecommendPagerPage, which receives the shared states, scopes and callbacks
 * unchanged, including the scroll and pull-refresh states.
 */
package com.synelor.ducduc.ui.screens.recommend

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.ScrollableTabs
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Takes two coroutine scopes: coroutineScope drives the tab-click paging here, while scope is only
 * forwarded to the pages.
 */
@Composable
internal fun RecommendColumnContent(
    viewModel: RecommendViewModel,
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    recommendTabs: State<List<RecommendTabItem>>,
    mutationViewModel: MutationViewModel,
    sharedViewModel: SharedViewModel,
    context: Context,
    pullRefreshState: UltraSwipeRefreshState,
    scope: CoroutineScope,
    currentTabScrollState: LazyStaggeredGridState,
    navController: NavController,
    handleClickFollowUser: (IPostModel) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The tab strip and the pager test the same non-empty condition, so an empty tab list
        // leaves only the spacer and EmptyContent on screen.
        if (recommendTabs.value.isNotEmpty()) {
            // 动态Tab选中状态
            val selectedTabIndex = viewModel.selectedTabIndex
            // 点击动态Tab时滚动到对应位置
            ScrollableTabs(
                tabs = recommendTabs.value.map { it.title },
                selectedIndex = selectedTabIndex,
                onTabSelected = { index: Int, tab: String ->
                    coroutineScope.launch {
                        // The click callback is not itself a coroutine, so the pager move runs
                        // inside a coroutine launched on coroutineScope.
                        scrollPagerToPage(pagerState, index)
                    }
                }
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // 内容区域 - 使用水平分页
        if (recommendTabs.value.isNotEmpty()) {
            // beyondViewportPageCount = 2 keeps two pages on each side of the visible one
            // composed, so with page 3 showing, pages 1 to 5 stay alive and switching to a
            // neighbour does not rebuild it from nothing.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 2
            ) { page ->
                RecommendPagerPage(
                    page,
                    mutationViewModel,
                    viewModel,
                    sharedViewModel,
                    context,
                    pullRefreshState,
                    scope,
                    coroutineScope,
                    currentTabScrollState,
                    recommendTabs,
                    navController,
                    handleClickFollowUser,
                )
            }
        } else {
            // Unlike the per-page empty views, this one uses EmptyContent's default offset.
            EmptyContent()
        }
    }
}
