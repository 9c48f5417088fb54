/*
 * Builds the circle detail screen, a three-tab pager (all, hot and featured posts) for one circle,
 * and wires its side effects around CircleDetailViewModel. Changes recorded in MutationViewModel
 * set pending-refresh flags on the view model, and a second effect only runs a refresh when the
 * tab matching that flag is the current pager page. A scroll-position flow restarts for each
 * selected tab and asks for the next page near the end of the list. Shared and navigation view
 * models drive refresh requests, jumps to a given tab, and the state reset when the screen leaves
 * composition.
 */
package com.synelor.ducduc.ui.screens.community.detail

import android.app.Activity
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The order of this list fixes each tab's page index (0 all, 1 hot, 2 featured), and the numeric
 * checks and the scrollStates list below rely on it.
 */
val CurrentTabs = listOf(
    CircleDetailTabItem.All,
    CircleDetailTabItem.Hot,
    CircleDetailTabItem.Feature
)

@Composable
fun CircleDetailScreen(
    navController: NavController,
    headerOffset: Dp,
    circle: CircleModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    viewModel: CircleDetailViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel(),
    publishPostViewModel: PublishPostViewModel = hiltViewModel()
) {
    val view = LocalView.current

    // 页面进入时设置状态栏样式
    SideEffect {
        // This cast requires the view's context to be an Activity, or it throws
        // ClassCastException; SideEffect re-applies the dark-text setting after every successful
        // recomposition.
        val window = (view.context as Activity).window
        WindowCompat.getInsetsController(window, view).apply {
            // 设置状态栏文字为浅色
            isAppearanceLightStatusBars = false
        }
    }

    // 圈子详情页面曝光埋点
    ReportManager.feedReporter.autoReportPageEnterAndExit(
        viewModel,
        { "" }, // 圈子详情页面没有特定的帖子ID
        "圈子", // 圈子详情页面的Tab名称
        circle.uid // 当前圈子ID
    )

    // 监听帖子更新和删除信息，更新页面数据状态
    LaunchedEffect(mutationViewModel.postActionInfos) {
        // Each lookup is null when no action of that kind has been recorded, which is why every
        // check below tests for null before isNotEmpty.
        val createdPostUids = mutationViewModel.postActionInfos[PostAction.CREATE_POST]
        val deletedPostUids = mutationViewModel.postActionInfos[PostAction.DELETE_POST]
        val createForkedPostUids = mutationViewModel.postActionInfos[PostAction.CREATE_FORK]
        val togglePostCollectUids = mutationViewModel.postActionInfos[PostAction.TOGGLE_COLLECT]
        val createDraftUids = mutationViewModel.postActionInfos[PostAction.CREATE_DRAFT]
        val deleteDraftUids = mutationViewModel.postActionInfos[PostAction.DELETE_DRAFT]

        // 更新草稿状态
        if ((createDraftUids != null && createDraftUids.isNotEmpty()) ||
            (deleteDraftUids != null && deleteDraftUids.isNotEmpty())
        ) {
            viewModel.pendingRefreshDrafts = true
            mutationViewModel.clearDraftRelatedActions()
        }

        // 新增帖子，更新热门列表
        if (createdPostUids != null && createdPostUids.isNotEmpty()) {
            viewModel.pendingRefreshHotPosts = true
            mutationViewModel.clearPostRelatedActions()
        }

        // The deleted actions are not cleared here, so deletedUids keeps the set already handled;
        // the same uids seen again do not set the hot refresh flag a second time.
        if (deletedPostUids != null && deletedPostUids.isNotEmpty() &&
            deletedPostUids.any { !viewModel.deletedUids.contains(it) }
        ) {
            viewModel.pendingRefreshHotPosts = true
            viewModel.deletedUids = deletedPostUids.toList() // 更新已删除的UID列表
        }

        // 新增/取消收藏帖子
        if (togglePostCollectUids != null && togglePostCollectUids.isNotEmpty()) {
            viewModel.pendingRefreshCollects = true
            mutationViewModel.clearCollectRelatedActions()
        }
    }

    // Remember scroll states for the entire screen (outside of tab content)
    val allScrollState = rememberLazyStaggeredGridState()
    val hotScrollState = rememberLazyStaggeredGridState()
    val featureScrollState = rememberLazyStaggeredGridState()
    val swipeRefreshState = rememberUltraSwipeRefreshState()

    // Create a mapping of tab index to scroll state for easier management
    val scrollStates = remember { listOf(allScrollState, hotScrollState, featureScrollState) }

    val scope = rememberCoroutineScope()
    val coroutineScope = rememberCoroutineScope()
    // The pager starts on the view model's remembered tab, and its page count comes from
    // CurrentTabs, which is 3.
    val pagerState = rememberPagerState(initialPage = viewModel.selectedTabIndex) { CurrentTabs.size }

    // 监听 ViewModel 中的待刷新标记，并在对应的 tab 被选中时执行刷新操作
    LaunchedEffect(
        viewModel.pendingRefreshAllPosts, viewModel.pendingRefreshHotPosts,
        viewModel.pendingRefreshFeaturePosts, pagerState.currentPage
    ) {
        // 如果当前tab是全部且有待刷新的数据，执行刷新操作
        if (pagerState.currentPage == 0 && viewModel.pendingRefreshAllPosts) {
            // A flag set while a different page is showing waits: for example, the hot flag set on
            // page 0 does nothing until the user swipes to page 1, which reruns this effect,
            // refreshes, and then clears the flag.
            viewModel.refreshTab(pagerState.currentPage, circle, scope)
            // 清除标记，避免重复刷新
            viewModel.pendingRefreshAllPosts = false
        }

        // 如果当前tab是热门且有待刷新的数据，执行刷新操作
        if (pagerState.currentPage == 1 && viewModel.pendingRefreshHotPosts) {
            viewModel.refreshTab(pagerState.currentPage, circle, scope)
            // 清除标记，避免重复刷新
            viewModel.pendingRefreshHotPosts = false
        }

        // 如果当前tab是精选且有待刷新的数据，执行刷新操作
        if (pagerState.currentPage == 2 && viewModel.pendingRefreshFeaturePosts) {
            viewModel.refreshTab(pagerState.currentPage, circle, scope)
            // 清除标记，避免重复刷新
            viewModel.pendingRefreshFeaturePosts = false
        }
    }

    // 监听 pagerState.currentPage 的变化，当页面切换时切换 ViewModel 中的 tab
    LaunchedEffect(pagerState.currentPage) {
        // Runs on every page change, including the one caused by scrollToPage in the
        // tab-navigation effect below.
        viewModel.switchTab(pagerState.currentPage, circle, false, scope)
    }

    // 刷新通知的回调
    LaunchedEffect(navigateViewModel.refreshProfileScreen) {
        if (navigateViewModel.refreshProfileScreen) {
            // 刷新数据
            viewModel.refresh(circle, scope)

            // Get the scroll state for the currently selected tab and reset it
            val currentScrollState = scrollStates[viewModel.selectedTabIndex]
            // Only scrolls when the list is not already at its first item.
            if (currentScrollState.firstVisibleItemIndex > 0) {
                currentScrollState.scrollToItem(0, 0)
            }

            // 恢复状态，避免重复执行
            navigateViewModel.refreshProfileScreen = false
        }
    }

    // 页面进入时，如果所有帖子列表不在加载更多，直接滚动到顶部
    LaunchedEffect(Unit) {
        // This runs only on first composition, when the flag is false, so the selected tab starts
        // at the top.
        if (!viewModel.isLoadingMoreAllPosts) {
            // 直接滚动到顶部，不使用 animateScrollToItem
            scrollStates[viewModel.selectedTabIndex].scrollToItem(0, 0)
        }
    }

    // 监听生成任务状态更新
    LaunchedEffect(generateTaskViewModel.dirtyStages.size) {
        // Keyed on the size only, so a change to dirtyStages that keeps the same count does not
        // rerun this.
        viewModel.applyNotificationFromShared(generateTaskViewModel)
    }

    // 添加曝光跟踪
    LaunchedEffect(Unit) {
        // A Unit key means this runs once each time the screen enters composition.
        viewModel.exposureCircle(circle.uid)
    }

    // 页面进入时恢复内容更新数据
    LaunchedEffect(Unit) {
        // Replays the content, like, follow and comment updates held in the shared mutation model
        // when the screen enters, so its lists match changes recorded while it was not composed.
        viewModel.applyContentUpdatesFromShared(mutationViewModel)
        viewModel.applyLikeUpdatesFromShared(mutationViewModel)
        viewModel.applyFollowUpdatesFromShared(mutationViewModel)
        viewModel.applyCommentUpdatesFromShared(mutationViewModel)
    }

    // 监听跳转到指定tab
    val targetTab by sharedViewModel.navigateToProfileTab.collectAsState()
    LaunchedEffect(targetTab) {
        // A null value means no jump is pending; onNavigated then resets the value, so asking for
        // the same tab again later still triggers this effect.
        targetTab?.let { tabIndex ->
            viewModel.selectTab(tabIndex, circle, scope)
            // Selecting in the view model before moving the pager means the switchTab effect,
            // fired by the page change, sees the new index.
            pagerState.scrollToPage(tabIndex)
            // 重置导航状态
            sharedViewModel.onNavigated()
        }
    }

    // 监听点赞状态更新
    LaunchedEffect(mutationViewModel.likeUpdatedPosts) {
        // 应用点赞更新到本地列表状态
        viewModel.applyLikeUpdatesFromShared(mutationViewModel)

        // 同步当前tab对应列表的点赞状态
        when (viewModel.selectedTabIndex) {
            // Only the list of the selected tab is rewritten here; for any other index the when
            // has no branch and nothing happens.
            0 -> viewModel.allPosts =
                PostLikeUtils.applyLikeUpdatesToList(viewModel.allPosts, mutationViewModel.likeUpdatedPosts)
            2 -> viewModel.featurePosts =
                PostLikeUtils.applyLikeUpdatesToList(viewModel.featurePosts, mutationViewModel.likeUpdatedPosts)
            3 -> viewModel.collects =
                PostLikeUtils.applyLikeUpdatesToList(viewModel.collects, mutationViewModel.likeUpdatedPosts)
        }
    }

    // 监听滚动到底部，加载更多数据 - 只在tab切换时重新创建
    LaunchedEffect(viewModel.selectedTabIndex) {
        // 获取当前 tab 对应的滚动状态
        val currentScrollState = scrollStates[viewModel.selectedTabIndex]

        // snapshotFlow re-reads the scroll layout and the view model's state whenever they change,
        // and the effect restarts with the new tab's scroll state whenever selectedTabIndex
        // changes.
        snapshotFlow {
            // Example: with totalItemsCount 20, a last visible index of 17 or more counts as the
            // end, but only once the first visible item has a scroll offset above zero.
            val lastVisibleItem = currentScrollState.layoutInfo.visibleItemsInfo.lastOrNull()
            // 已发生滚动且最后可见项接近列表末尾
            val hasReachedEnd = currentScrollState.firstVisibleItemScrollOffset > 0 &&
                    lastVisibleItem != null &&
                    lastVisibleItem.index >= currentScrollState.layoutInfo.totalItemsCount - 3
            // An index outside 0 to 2 reads as not loading and having no more pages, so it can
            // never call loadMore.
            val isLoadingMore = when (viewModel.selectedTabIndex) {
                0 -> viewModel.isLoadingMoreAllPosts
                1 -> viewModel.isLoadingMoreHotPosts
                2 -> viewModel.isLoadingMoreFeaturePosts
                else -> false
            }
            val hasMore = when (viewModel.selectedTabIndex) {
                0 -> viewModel.hasMoreAllPosts
                1 -> viewModel.hasMoreHotPosts
                2 -> viewModel.hasMoreFeaturePosts
                else -> false
            }
            // distinctUntilChanged passes a value only when this triple changes, so loadMore runs
            // once per change into the ready state; when loading ends and the flag drops, a new
            // triple is emitted and, if the list is still at its end, the next page is requested.
            Triple(isLoadingMore, hasMore, hasReachedEnd)
        }
            .distinctUntilChanged()
            .collect { (isLoadingMore, hasMore, hasReachedEnd) ->
                if (hasReachedEnd && !isLoadingMore && hasMore) {
                    viewModel.loadMore(circle, coroutineScope)
                }
            }
    }

    // CircleDetailScreenContent returns a function that is called at once with the layout's
    // receiver as its argument.
    CommonLayout(false, false, true) {
        CircleDetailScreenContent(
            circle,
            navController,
            viewModel,
            mutationViewModel,
            sharedViewModel,
            coroutineScope,
            pagerState,
            scope,
            swipeRefreshState,
            scrollStates,
            headerOffset
        )(this)
    }

    // 页面退出时清除状态及回调函数
    DisposableEffect(Unit) {
        // Resetting the navigation target here means a tab request that has not been handled does
        // not carry over to the next time the screen is shown.
        onDispose {
            navigateViewModel.handleOnDispose()

            sharedViewModel.onNavigated()
        }
    }
}
