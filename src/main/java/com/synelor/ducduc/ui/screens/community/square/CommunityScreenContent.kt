/*
 * Lays out the community square as a row: a fixed-width vertical tab strip on the left, a 20dp
 * gap, then a horizontal pager with one page per community tab. Tapping a tab animates the pager
 * to the page with the same index, because tab titles and pages come from the same list in the
 * same order. Each page fetches its posts and its load-more flags from the view model, keyed by
 * the tab's value. Pages with posts are shown in a pull-to-refresh wrapper around a post grid, and
 * pages without posts show an empty placeholder.
 */
package com.synelor.ducduc.ui.screens.community.square

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.VerticalTabs
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.BGGrayColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun CommunityScreenContent(
    model: CommunityViewModel,
    scope: CoroutineScope,
    state: PagerState,
    communityTabs: State<List<CommunityTabItem>>,
    isSelectMode: Boolean,
    pullRefreshState: UltraSwipeRefreshState,
    navController: NavController,
    sharedViewModel: SharedViewModel,
) {
    var modifier = Modifier
        .fillMaxSize()
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The highlighted tab comes from the model's selectedTabIndex, not from the pager, so the
        // highlight moves only when the model updates that index.
        VerticalTabs(
            tabs = communityTabs.value.map { it.title },
            selectedIndex = model.selectedTabIndex,
            onTabSelected = remember(scope, state) {
                { index, _ ->
                    scope.launch {
                        // The scroll is a suspend call, so it runs in the caller's scope; the
                        // lambda is remembered and rebuilt only when that scope or the pager state
                        // changes.
                        state.animateScrollToPage(index)
                    }
                }
            },
            modifier = Modifier
                .width(80.dp)
                .background(BGGrayColor)
                .fillMaxHeight()
        )
        Spacer(modifier = Modifier.width(20.dp))
        // An empty tab list skips the pager and shows a single placeholder; otherwise the pager
        // keeps two pages beyond the visible one composed on each side.
        if (!communityTabs.value.isEmpty()) {
            // Pages are switched only through the vertical tabs
            HorizontalPager(
                state = state,
                modifier = Modifier.fillMaxSize(),
                beyondViewportPageCount = 2,
                userScrollEnabled = false,
            ) { page ->
                val currentTab = communityTabs.value.getOrNull(page)

                // Get the posts for this page from the ViewModel
                val pageItems = currentTab?.let { model.getDynamicTabPosts(it.value) } ?: emptyList()
                // A page index past the end of the list gives a null tab, so the page gets no
                // posts and both flags are false.
                val isLoadingMore = currentTab?.let { model.getDynamicTabLoadingMore(it.value) } ?: false
                val hasMore = currentTab?.let { model.getDynamicTabHasMore(it.value) } ?: false
                Log.d(
                    "loadDynamicTabPosts",
                    "HorizontalPager  currentTab:   ${currentTab}")
                // A page with no posts gets the placeholder without the refresh wrapper.
                if (pageItems.isEmpty()) {
                    com.synelor.ducduc.ui.components.EmptyContent()

                } else {
                    // All pages share one refresh state, and pull-to-refresh is turned off while
                    // select mode is on.
                    UltraSwipeRefresh(
                        state = pullRefreshState,
                        onRefresh = { },
                        onLoadMore = { },
                        headerScrollMode = NestedScrollMode.FixedContent,
                        footerScrollMode = NestedScrollMode.Translate,
                        refreshEnabled = !isSelectMode,
                        headerIndicator = { state -> TwoLevelHeaderIndicatorContent(state) },
                        footerIndicator = { state -> EndlessFooterIndicatorContent(state) },
                    ) {
                        // The tab's load-more flag is passed as isLoading, so the grid can tell a
                        // running page load apart from the end of the list (hasMore false).
                        CommunityPostsGridContent(
                            currentTab = currentTab,
                            viewModel = model,
                            currentPosts = pageItems,
                            isSelectMode = isSelectMode,
                            navController = navController,
                            sharedViewModel = sharedViewModel,
                            isLoading = isLoadingMore,
                            hasMore = hasMore,
                        )

                    }
                }
            }
        } else {
            EmptyContent()
        }

    }
}
