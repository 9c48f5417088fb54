/*
 * Shows the recommend feed for one tab, either as a single-column staggered grid inside a
 * pull-to-refresh container or as an empty state when the tab has no posts. On each composition it
 * reads the posts, the loading-more flag and the has-more flag from the recommend view model by
 * tab value. PostItemContent builds each row: it turns a feed item into a PostModel and wires the
 * click, share, follow and circle handlers plus a visibility check tied to the shared grid state.
 * Follow clicks pass through a remembered lambda that first sends logged-out users to login.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.track.ReportFollowUser
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.recommend.NoFollowEmptyContent
import com.synelor.ducduc.ui.screens.recommend.RecommendTabItem
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.launch

/**
 * 推荐页普通流布局(Normal模式)
 */
@Composable
fun RecommendNormalFlowList(
    currentTab: RecommendTabItem,
    navController: NavController,
    pullRefreshState: UltraSwipeRefreshState,
    gridState: LazyStaggeredGridState,
    viewModel: RecommendViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel()
) {
    // This scope is tied to the composition, so follow requests, refreshes and item clicks
    // launched on it are cancelled when the list leaves composition.
    val scope = rememberCoroutineScope()

    val curContext = LocalContext.current
    // 点击关注
    val handleClickFollowUser: (IPostModel) -> Unit = remember {
        { postM: IPostModel ->
            if (!sharedViewModel.isLogin()) {
                // Logged-out users go to the phone login route, and no follow request is sent.
                GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            } else {

                // The enclosing remember has no keys, so this lambda keeps the view models and
                // scope from the first composition.
                val userId = postM.userInfo.userId
                // A null follow flag counts as not followed, so the request toggles the state: a
                // followed user is unfollowed and anyone else is followed.
                val isFollow = postM.userInfo.follow ?: false
                val needFollow = !isFollow
                // The report is sent only when the user id is present, and a post that is not a
                // PostModel is reported as null.
                userId?.let {
                    ReportFollowUser(
                        postM as? PostModel,
                        0,
                        isFollow,
                        "feed_recommended"
                    )
                }
                scope.launch {
                    // The request is still sent when the user id is null, with an empty string in
                    // its place.
                    viewModel.followUser(userId ?: "", needFollow, postM.uid, mutationViewModel)
                }
            }

        }
    }
    // This copies the tab's posts into a new list. An empty list shows an empty state instead of
    // the grid, so pull-to-refresh is not available then.
    val currentPosts = viewModel.getDynamicTabPosts(currentTab.value).map { it }
    Log.e("RecommendScreen", "currentPosts   ${currentPosts}")
    val isLoadingMore = viewModel.getDynamicTabLoadingMore(currentTab.value)
    val hasMoreData = viewModel.getDynamicTabHasMore(currentTab.value)
    if (currentPosts.isEmpty()) {
        // The view model flag decides between the no-follow guide and the generic empty view, and
        // both get a -50 dp offset.
        if (viewModel.isShowNoFollowWhenDataEmpty) {
            // Android 端空数据显示“暂无关注用户”等引导
            val bottomGap = (-50).dp
            // The invite callback, which copies the user's invite code, is keyed on the shared
            // view model and context, so it is rebuilt only when one of those changes.
            val onInvite = remember(sharedViewModel, curContext) { { sharedViewModel.copyMyInviteCode(curContext) } }
            NoFollowEmptyContent(onInvite = onInvite, bottomGap = bottomGap)
        } else {
            EmptyContent(extraOffset = (-50).dp)
        }
    } else {
        Log.e("RecommendScreen", "currentPosts  is not empty")
        val screenWidthDp = LocalConfiguration.current.screenWidthDp
        // 下拉刷新
        UltraSwipeRefresh(
            pullRefreshState,
            onRefresh = {
                scope.launch {
                    // A refresh reloads posts with the first argument set to true and passes this
                    // scope and refresh state to the view model. The footer's load-more callback
                    // does nothing.
                    viewModel.loadPosts(true, scope, pullRefreshState)
                }
            },
            onLoadMore = { },
            headerScrollMode = NestedScrollMode.FixedContent,
            footerScrollMode = NestedScrollMode.Translate
        ) {
            // One fixed column with 12 dp between items, and user scrolling is turned off while
            // the view model is fetching.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(1),
                modifier = Modifier
                    .fillMaxSize(),
                state = gridState,
                verticalItemSpacing = 12.dp,
                horizontalArrangement = Arrangement.Start,
                userScrollEnabled = !viewModel.isFetching(),
                content = {
                    Log.e("RecommendScreen", "itemsIndexed")
                    itemsIndexed(
                        items = currentPosts,
                        itemContent = PostItemContent(
                            gridState,
                            scope,
                            sharedViewModel,
                            navController,
                            viewModel,
                            handleClickFollowUser,
                            navigateViewModel
                        )
                    )
                    // 加载更多指示器项
                    item {
                        // The footer row shows a spinner while more posts are loading and a
                        // no-more-data label once the tab has no more pages, and otherwise stays
                        // empty.
                        when {
                            isLoadingMore -> LoadingIndicator()
                            !hasMoreData && currentPosts.isNotEmpty() -> NoMoreDataIndicator()
                        }
                    }
                    // 填充项
                    item {
                    }
                }
            )
        }
    }
}

/**
 * Builds the item lambda for itemsIndexed, and every row shares the values captured here.
 */
private fun PostItemContent(
    gridState: LazyStaggeredGridState,
    scope: kotlinx.coroutines.CoroutineScope,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    viewModel: RecommendViewModel,
    handleClickFollowUser: (IPostModel) -> Unit,
    navigateViewModel: NavigateViewModel
): @Composable LazyStaggeredGridItemScope.(Int, PostsRecommendItem) -> Unit {
    // Each row remembers a derived state that reruns the 70% check only when the grid layout it
    // reads changes. DynamicPost reads the result through a lambda.
    return { index, postItem ->
        // 可见比例达到阈值时视为可见
        val isVisible by remember { derivedStateOf(ItemVisibilityCheck(gridState, index)) }
        // A new PostModel is built from the feed item each time the row recomposes, and the click
        // handler reports against that model.
        val pModel = PostModel.fromPostsRecommendItem(postItem)
        DynamicPost(
            post = pModel,
            listState = gridState,
            onItemClick = ItemClickHandler(scope, sharedViewModel, navController, pModel),
            onShareClick = SharePostHandler(viewModel),
            onFollow = FollowUserHandler(handleClickFollowUser),
            onShowTabCircle = NavigateCircleHandler(navigateViewModel),
            isItemVisible = { isVisible }
        )
    }
}
