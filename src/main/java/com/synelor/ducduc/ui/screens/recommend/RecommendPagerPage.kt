/*
 * Draws one page of the recommend pager. It finds the tab at the page index, then reads that tab's
 * posts, loading flag and has-more flag from RecommendViewModel, keyed by the tab's value. It
 * drops posts whose postContent uid is listed under DELETE_POST in the mutation view model. When
 * no posts remain it shows an invite-code prompt or a generic empty view, and otherwise it wraps
 * RecommendScreenContent in a pull-to-refresh container that calls refreshRecommendPosts.
 */
package com.synelor.ducduc.ui.screens.recommend

import android.content.Context
import android.util.Log
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun PagerScope.RecommendPagerPage(
    index: Int,
    mutationViewModel: MutationViewModel,
    viewModel: RecommendViewModel,
    sharedViewModel: SharedViewModel,
    context: Context,
    pullRefreshState: UltraSwipeRefreshState,
    scope: CoroutineScope,
    coroutineScope: CoroutineScope,
    currentTabScrollState: LazyStaggeredGridState,
    recommendTabs: State<List<RecommendTabItem>>,
    navController: NavController,
    handleClickFollowUser: (IPostModel) -> Unit
) {
    // With no DELETE_POST entry, deleteIds falls back to an empty list, so no post is filtered
    // out.
    val deleteIds = mutationViewModel.postActionInfos[PostAction.DELETE_POST] ?: emptyList()
    Log.e("switchTab", "page: $index")

//                                update currentTab
    val currentTab = recommendTabs.value.getOrNull(index)
    Log.e("switchTab", "currentTab: $currentTab")

//                                update currentPosts
    val currentPosts = currentTab?.let { tab ->
        val rawPosts = viewModel.getDynamicTabPosts(tab.value)
        // The tab's posts are copied into a new ArrayList, so this page works on a snapshot of the
        // view model's list.
        ArrayList(rawPosts)
    } ?: emptyList()
    // Holds currentPosts without deleted posts, so the empty check and the grid content always agree.
    val filteredPosts = currentPosts.filter { it.postContent?.uid !in deleteIds }
    Log.e("switchTab", "currentPosts: $currentPosts")

//                                update loading and hasMore
    var isLoadingMore = currentTab?.let { tab ->
        viewModel.getDynamicTabLoadingMore(tab.value)
    } ?: false
    // Both flags read false when the tab is missing and are passed unchanged to
    // RecommendScreenContent.
    var hasMore = currentTab?.let { tab ->
        viewModel.getDynamicTabHasMore(tab.value)
    } ?: false

//                                generate currentTabId
    val currentTabId = currentTab?.id

    // Testing filteredPosts, not currentPosts, means a tab whose posts were all deleted shows the
    // empty view.
    if (filteredPosts.isEmpty()) {
        // The view model flag picks the empty view. The invite prompt copies the user's invite
        // code through sharedViewModel using context. Both empty views are shifted up 50dp.
        if (viewModel.isShowNoFollowWhenDataEmpty) {
            NoFollowEmptyContent({
                sharedViewModel.copyMyInviteCode(context)
            }, (-50).dp)
        } else {
            EmptyContent(extraOffset = (-50).dp)
        }
    } else {
        val screenWidth = LocalConfiguration.current.screenWidthDp
        // 外部布局控制内容位置（如折叠/展开）
        val fixedNestedScroll = NestedScrollMode.FixedContent
        // 自身布局会跟随手势做平移（跟随看支持NestedScrollMode的组件的）
        val trans = NestedScrollMode.Translate
        // A pull launches refreshRecommendPosts on scope, handing it coroutineScope together with
        // the shared pull-refresh and grid scroll states. Because those states come from the
        // caller, every page uses the same ones.
        UltraSwipeRefresh(
            state = pullRefreshState,
            onRefresh = {
                scope.launch {
                    refreshRecommendPosts(
                        viewModel,
                        coroutineScope,
                        pullRefreshState,
                        currentTabScrollState
                    )
                }
            },
            onLoadMore = {},
            headerScrollMode = fixedNestedScroll,
            footerScrollMode = trans,
            loadMoreEnabled = true,
            headerIndicator = { state -> val dist = state.headerProgress
                if (dist > 0) {
                    // The header indicator is composed only while headerProgress is above zero, so
                    // nothing is drawn at rest.
                    UltraSwipeRefreshIndicator(
                        state = state,
                        distanceFraction = dist
                    )
                }
            },
            footerIndicator = {

            },
        ) {
            // The grid receives the filtered list and the possibly null currentTab.
            RecommendScreenContent(
                currentTab,
                viewModel,
                filteredPosts,
                scope,
                sharedViewModel,
                navController,
                isLoadingMore,
                hasMore,
                handleClickFollowUser
            )

        }
    }
}
