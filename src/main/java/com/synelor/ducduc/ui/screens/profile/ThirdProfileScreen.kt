/*
 * Renders another user's profile as two paged tabs, each with its own staggered-grid scroll state.
 * Without a user id or login state it redirects to login. Otherwise it applies pending content,
 * like, follow, collect and comment updates from mutationViewModel, then fetches the profile
 * counts and the profile itself. Page changes drive switchTab, and a scroll watcher on the
 * selected tab's grid requests the next page near the bottom. Follow changes are merged into the
 * shown profile, and leaving the screen clears the shared other-profile data.
 */
package com.synelor.ducduc.ui.screens.profile

import android.app.Activity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Order matters: index 0 is Artworks and 1 is Comment, matching listStates and the index branches
 * in the load-more watcher.
 */
val OtherProfileTabs: List<ProfileTabItem> = listOf(ProfileTabItem.Artworks, ProfileTabItem.Comment)

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ThirdProfileScreen(
    navController: NavController,
    topPaddingValue: Dp,
    userId: String?,
    viewModel: ThirdProfileViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel()
) {
    // 防御
    if (userId == null || StateRepository.instance?.loginState == null) {
        // Pops the back stack up to and including "Profile", and the return below stops the rest
        // of the screen from composing without a user id.
        navController.navigateSafely("LOGIN") {
            popUpTo("Profile") { inclusive = true }
        }
        return
    }

    val view = LocalView.current
    // Runs after every successful composition, so the status bar setting is reapplied each time;
    // the cast assumes the view's context is an Activity.
    SideEffect {
        val window = (view.context as Activity).window
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false // 状态栏使用浅色图标
    }

    // 每个 tab 的懒加载列表独立状态
    val artworksListState = rememberLazyStaggeredGridState()
    val commentListState = rememberLazyStaggeredGridState()

    // 刷新管理器
    val swipeRefreshState = rememberUltraSwipeRefreshState()

    // Remembered once, so position here must equal the tab index used by selectedTabIndex.
    val listStates = remember { listOf(artworksListState, commentListState) }

    val scope = rememberCoroutineScope()
    // Two scopes tied to this composition: scope serves tab switching and follow actions,
    // coroutineScope serves page loads, and both are cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val pagerState = rememberPagerState(pageCount = { OtherProfileTabs.size })
    val page = pagerState.currentPage

    // 监听 Tab 变化
    LaunchedEffect(page) {
        // The effect is keyed on the current page, so it restarts once for each page change.
        viewModel.switchTab(pagerState.currentPage, userId, isOtherUser = true, scope)
    }

    // 同步共享 VM 的更新 + 拉取用户资料
    LaunchedEffect(Unit) {
        // Runs once per entry into composition: pending shared updates are applied first, then the
        // counts and the profile are fetched.
        viewModel.applyContentUpdatesFromShared(mutationViewModel)
        viewModel.applyLikeUpdatesFromShared(mutationViewModel)
        viewModel.applyFollowUpdatesFromShared(mutationViewModel)
        viewModel.applyCollectUpdatesFromShared(mutationViewModel)
        viewModel.applyCommentUpdatesFromShared(mutationViewModel)
        viewModel.getUserProfileNumber(userId)
        val userProfile = sharedViewModel.loadUserProfile(userId)
        viewModel.setProfile(userProfile)
    }

    // 监听共享 VM 关注更新
    val followUpdates = mutationViewModel.followUpdatedUsers
    // Reruns whenever the followUpdatedUsers value changes, re-applying updates and patching the
    // displayed profile's follow flag.
    LaunchedEffect(followUpdates) {
        viewModel.applyFollowUpdatesFromShared(mutationViewModel)
        viewModel.currentProfile?.userId?.let { profileId ->
            mutationViewModel.followUpdatedUsers.firstOrNull { it.userId == profileId }?.let { update ->
                viewModel.currentProfile = viewModel.currentProfile?.let {
                    // 仅当标志发生变化时才变更粉丝数，防止重复 +/-1
                    val newFans = if (it.follow != update.isFollowed) (it.fansNumber ?: 0) + (if (update.isFollowed) 1 else -1) else it.fansNumber
                    // Example: follow=false and fans 10 with update isFollowed=true gives 11; if
                    // follow was already true, fans stay 10. Null fans count as 0, so a new follow
                    // gives 1.
                    it.copy(follow = update.isFollowed, fansNumber = newFans)
                }
            }
        }
    }

    // 添加滚动监听器：接近底部时加载更多
    LaunchedEffect(viewModel.selectedTabIndex) {
        // selectedTabIndex must be 0 or 1, otherwise this lookup throws.
        val state = listStates[viewModel.selectedTabIndex]
        snapshotFlow {
            val last = state.layoutInfo.visibleItemsInfo.lastOrNull()
            val offset = state.firstVisibleItemScrollOffset
            // With 20 items, a last visible index of 17 or more qualifies; an offset of exactly 0
            // is never counted as near the bottom.
            val nearBottom = offset > 0 && last != null && last.index >= state.layoutInfo.totalItemsCount - 3
            val load = when (viewModel.selectedTabIndex) {
                0 -> viewModel.isLoadingMorePosts
                1 -> viewModel.isLoadingMoreComments
                else -> false
            }
            val hasMore = when (viewModel.selectedTabIndex) {
                0 -> viewModel.hasMorePosts
                1 -> viewModel.hasMoreComments
                else -> false
            }
            // Emitting the triple through distinctUntilChanged means a load is requested only when
            // one of the three values changes, not on every scroll frame.
            Triple(load, hasMore, nearBottom)
        }.distinctUntilChanged().collect { (isLoading, hasMore, nearBottom) ->
            if (hasMore && !isLoading && nearBottom) {
                when (viewModel.selectedTabIndex) {
                    // Loads run in coroutineScope, not in this effect's coroutine, so switching tabs
                    // restarts the effect without cancelling a page load already in flight.
                    0 -> viewModel.loadMorePosts(coroutineScope, userId)
                    1 -> viewModel.loadMoreComments(coroutineScope, userId)
                }
            }
        }
    }

    // Remembered once, so the lambda keeps the view models and scope from the first composition; a
    // null follow flag is treated as not followed and toggled to followed.
    val handleClickFollowUser: (IPostModel) -> Unit = remember {
        { post ->
            // 检查登录状态
            if (sharedViewModel.me == null) {
                // Uses the global nav controller rather than the one passed in.
                GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            } else {
                val tUserId = post.userInfo.userId
                val followed = post.userInfo.follow ?: false

                scope.launch {
                    // 触发关注状态变更
                    followUserFromProfile(viewModel, tUserId, !followed, post, mutationViewModel)
                }
            }
        }
    }

    CommonLayout(false, false, true) {
        ThirdProfileScreenContent(
            sharedViewModel,
            coroutineScope,
            viewModel,
            mutationViewModel,
            topPaddingValue.value,
            navController,
            profileTabs = OtherProfileTabs,
            pagerState,
            swipeRefreshState,
            scope,
            userId,
            listStates,
            handleClickFollowUser = handleClickFollowUser
        )
    }

    DisposableEffect(Unit) {
        onDispose {
            // Clears the shared other-profile data when the screen leaves composition.
            sharedViewModel.clearOtherProfile()
        }
    }
}
