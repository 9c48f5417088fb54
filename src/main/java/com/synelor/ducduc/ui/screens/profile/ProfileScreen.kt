/*
 * Builds the signed-in user's profile screen as a five-tab pager of staggered grids, with each
 * tab's list, loading state and paging state held in ProfileViewModel. If the user is not logged
 * in, it navigates to the login route and composes nothing else. Otherwise, LaunchedEffects turn
 * events from MutationViewModel, GenerateTaskViewModel, NavigateViewModel and SharedViewModel into
 * pending-refresh flags on the view model. A separate effect consumes each flag only while its
 * page is shown, and another watches the selected tab's grid to request the next page near the
 * bottom. A dispose effect clears one-shot navigation flags when the screen leaves composition.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.cache.CreationCacheManager
import com.synelor.ducduc.cache.PageCacheManager
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberPullRefreshState
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel
import com.synelor.ducduc.ui.utils.update.PostLikeUtils
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The order here defines the page indexes 0 to 4 used throughout the screen: the pager's page
 * count, tabScrollStates, and every when branch keyed on a page or selectedTabIndex all rely on
 * it, so reordering or inserting a tab means updating all of those together.
 */
val CurrentProfileTabs = listOf(
    ProfileTabItem.Artworks, // 作品
    ProfileTabItem.Generated, // 生成
    ProfileTabItem.Comment, // 评论
    ProfileTabItem.Collects, // 收藏分享
    ProfileTabItem.Topic, // 话题
)


@Composable
fun ProfileScreen(
    navController: NavController,
    headerHeight: Dp,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    viewModel: ProfileViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel(),
    publishPostViewModel: PublishPostViewModel = hiltViewModel(),
) {
    val ctx = LocalContext.current

    // 如果用户未登录，默认跳转到登录界面
    val isLogin = StateRepository.getInstance()?.loginState != null && sharedViewModel.me != null
    // The check runs during composition, and the early return means none of the effects, scroll
    // states or layout below are set up for a signed-out user.
    if (!isLogin) {
        navigateSafely(navController, "LOGIN") {
            // Removing the Profile entry from the back stack means pressing back from login does
            // not return to this screen and trigger the same redirect again.
            popUpTo("Profile") { inclusive = true }
        }
        return
    }

    // 个人界面
    ReportManager.feedReporter.autoReportPageEnterAndExit(
        viewModel = viewModel,
        getTabName = {
            ""
        },
        pageName = "个人页",
    )

    // 进入个人页时加载个人资料和邀请信息
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition, not on
        // recomposition.
        profileLoad(sharedViewModel)
    }

    // 从本地缓存加载评论
    LaunchedEffect(Unit) {
        // Also runs once per entry, seeding the view model from the comment cache before any tab
        // loads.
        viewModel.loadLocalCommentsToPostItems(PageCacheManager.PostDetail.getLocalComments())
    }

    // 监听操作信息的变化
    val mutationActionInfos = mutationViewModel.postActionInfos
    // The effect restarts whenever the postActionInfos value compares unequal to the one from the
    // previous composition, and it then re-reads every action kind.
    LaunchedEffect(mutationActionInfos) {
        // Each lookup is null when no action of that kind is recorded; the size checks below treat
        // null and an empty list alike as zero through the ?: 0 fallback.
        val createPost: List<String>? = mutationViewModel.postActionInfos[PostAction.CREATE_POST]
        val deletePost: List<String>? = mutationViewModel.postActionInfos[PostAction.DELETE_POST]
        val createFork: List<String>? = mutationViewModel.postActionInfos[PostAction.CREATE_FORK]
        val toggleCollect: List<String>? =
            mutationViewModel.postActionInfos[PostAction.TOGGLE_COLLECT]
        val createDraft: List<String>? = mutationViewModel.postActionInfos[PostAction.CREATE_DRAFT]
        val deleteDraft: List<String>? = mutationViewModel.postActionInfos[PostAction.DELETE_DRAFT]

        // 处理草稿相关事件
        if ((createDraft?.size ?: 0) > 0 || (deleteDraft?.size ?: 0) > 0) {
            // 设置草稿刷新标志
            viewModel.pendingRefreshDrafts = true
            // Clearing the draft actions after setting the flag keeps the same actions from
            // setting it again when this effect restarts for an unrelated change.
            mutationViewModel.clearDraftRelatedActions()
        }

        if ((createPost?.size ?: 0) > 0) {
            // 设置刷新标志，下次切换到“我的帖子”页的时候刷新列表
            viewModel.pendingRefreshPosts = true
            mutationViewModel.clearPostRelatedActions()
        }

        // Delete actions are not cleared here, so the same list can be seen again on a later
        // restart; the deletedUids comparison below is what keeps that from triggering repeated
        // refreshes.
        if ((deletePost?.size ?: 0) > 0) {
            // The flag is set only if some uid is new. For example, with deletedUids = [a] and
            // deletePost = [a, b], b is unseen, so a refresh is flagged and deletedUids becomes
            // [a, b]; a later run with [a, b] flags nothing.
            if (deletePost?.any { !viewModel.deletedUids.contains(it) } == true) {
                // 设置刷新标志，下次切换到“我的帖子”页的时候刷新列表
                viewModel.pendingRefreshPosts = true
                // This replaces the remembered list with the current one rather than merging the
                // two.
                viewModel.deletedUids = deletePost?.toList() ?: listOf()
            }
        }

        if ((toggleCollect?.size ?: 0) > 0) {
            // 设置刷新标志，下次切换到“收藏”页的时候刷新列表
            viewModel.pendingRefreshCollects = true
            mutationViewModel.clearCollectRelatedActions()
        }
    }

    // LazyStaggeredGrid 的滚动状态
    val artworksScrollState = rememberLazyStaggeredGridState()
    // There is one grid state per tab, remembered across recompositions so each tab keeps its own
    // scroll position while the user swipes between pages.
    val generatedScrollState = rememberLazyStaggeredGridState()
    val commentsScrollState = rememberLazyStaggeredGridState()
    val collectsScrollState = rememberLazyStaggeredGridState()
    val topicsCollectsState = rememberLazyStaggeredGridState()

    // This refresh state is handed only to HorizontalTabPager, separate from the per-tab
    // pull-to-refresh state built inside CommonLayout.
    val pullRefreshNavTo = rememberUltraSwipeRefreshState()

    // 创建与标签页关联的滚动状态集合
    val tabScrollStates = remember {
        // This is built once with no remember keys, so it always holds the same five state
        // objects. It is indexed by pager page and by selectedTabIndex, so its order must match
        // CurrentProfileTabs.
        listOf(
            artworksScrollState, // 作品
            generatedScrollState, // 生成
            commentsScrollState, // 评论
            collectsScrollState, // 收藏分享
            topicsCollectsState, // 话题
        )
    }

    // This scope is used for tab switching and refreshes triggered by effects. Both scopes are
    // cancelled when ProfileScreen leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // This second scope carries load-more requests, pull-to-refresh and the purchase update,
    // keeping them apart from the tab-switch work above.
    val pullToRefreshCoroutineScope = rememberCoroutineScope()

    // 创建 PagerState
    val pagerState =
        rememberPagerState(initialPage = viewModel.selectedTabIndex) { CurrentProfileTabs.size }

    // 获取用户id
    val userId by remember { derivedStateOf { sharedViewModel.me!!.userId } }

    // 本地评论
    val localComments by remember { derivedStateOf { PageCacheManager.PostDetail.getLocalComments() } }
    // 更新本地评论数据到viewModel中
    viewModel.updateLocalComments(PageCacheManager.PostDetail.getLocalComments())

    // 本地创作
    val localCreations by remember { derivedStateOf { CreationCacheManager.localCreations } }
    // The call sits in the composable body, so it runs on every recomposition of ProfileScreen.
    CreationCacheManager.loadLocalCreationsIfNeed()

    // 监视魔法生成的任务，正在生成或最后一次任务成功时设置刷新标志
    val generatedTaskResult = generateTaskViewModel.generatedTaskResult
    val generatingTask = generateTaskViewModel.generatingTask

    // The effect restarts when either the last task result or the in-progress task changes.
    LaunchedEffect(generatedTaskResult, generatingTask) {
        // With generatingNum at 2, the flag is set whatever the last result was. With 0, it is set
        // only if the last result reports success, so a failed task alone does not refresh the
        // list.
        if (generateTaskViewModel.generatingNum <= 0) {
            if (generateTaskViewModel.generatedTaskResult?.success == true) {
                viewModel.pendingRefreshPosts = true
            }
        } else {
            viewModel.pendingRefreshPosts = true
        }
    }

    // 处理标签页切换事件
    LaunchedEffect(
        *listOf(
            // 新发帖的刷新
            viewModel.pendingRefreshPostNews,
            // 我的帖子的刷新
            viewModel.pendingRefreshPosts,
            // 我的评论的刷新
            viewModel.pendingRefreshComments,
            // 我的收藏的刷新
            viewModel.pendingRefreshCollects,
            // 发生切换标签
            pagerState.currentPage
        ).toTypedArray()
    ) {
        // The effect restarts when any of the four flags or the current page changes. A flag set
        // while another page is visible waits; for example, pendingRefreshCollects set on page 1
        // does nothing until a swipe to page 3 changes currentPage. Page 4 has no pending flag.
        if (pagerState.currentPage == 0 && viewModel.pendingRefreshPostNews) {
            viewModel.refreshTab(
                pagerState.currentPage,
                userId,
                coroutineScope = coroutineScope
            ) //  刷新“新发帖”列表
            // Resetting the flag changes an effect key, so the effect runs once more, finds the
            // flag false and does nothing.
            viewModel.pendingRefreshPostNews = false
        }

        // Each branch refreshes only the page it names and clears only that page's flag, so other
        // tabs' pending flags stay set.
        if (pagerState.currentPage == 1 && viewModel.pendingRefreshPosts) {
            viewModel.refreshTab(pagerState.currentPage, userId, coroutineScope = coroutineScope) //  刷新“我的帖子”列表
            viewModel.pendingRefreshPosts = false
        }
        if (pagerState.currentPage == 2 && viewModel.pendingRefreshComments) {
            viewModel.refreshTab(pagerState.currentPage, userId, coroutineScope = coroutineScope) //  刷新“我的评论”列表
            viewModel.pendingRefreshComments = false
        }
        if (pagerState.currentPage == 3 && viewModel.pendingRefreshCollects) {
            viewModel.refreshTab(pagerState.currentPage, userId, coroutineScope = coroutineScope) //  刷新“我的收藏”列表
            viewModel.pendingRefreshCollects = false
        }
    }
    // 初次加载
    LaunchedEffect(pagerState.currentPage) {
        // This runs on first composition with the pager's initial page and again on every page
        // change, including changes caused by scrollToPage below.
        viewModel.switchTab(
            pagerState.currentPage,
            userId,
            false,
            coroutineScope = coroutineScope
        )
    }

    // 监听导航到个人资料屏幕的标志
    LaunchedEffect(navigateViewModel.refreshProfileScreen) {
        // The flag is set elsewhere. Resetting it below restarts this effect, which then skips the
        // block because the flag is false.
        if (navigateViewModel.refreshProfileScreen) {
            // 本页面方法刷新（不用调整tab）
            viewModel.refresh(userId, coroutineScope = coroutineScope)

            // 滚动到顶部
            val needScrollOffsetThreshold = 0
            val currentScrollState =
                tabScrollStates[viewModel.selectedTabIndex]
            // The scroll happens only when the first visible item index is above 0, so a grid
            // scrolled partway through its first item is left where it is.
            if (currentScrollState.firstVisibleItemIndex > needScrollOffsetThreshold)
                currentScrollState.scrollToItem(index = needScrollOffsetThreshold)

            // 重置标志
            navigateViewModel.refreshProfileScreen = false
        }
    }

    // The effect is keyed on the tab 0 loading state, so grid 0 jumps to its first item each time
    // that load finishes, whichever tab is selected.
    LaunchedEffect(viewModel.isLoadingPostNews) {
        // 加载状态为 false 时滚动到顶部
        if (viewModel.isLoadingPostNews == false) {

            val needScrollOffsetThreshold = 0
            val currentScrollState =
                tabScrollStates[0]
            // Scrolls only tab 0. This also fires on the first run whenever the flag starts out
            // false.
            currentScrollState.scrollToItem(index = needScrollOffsetThreshold)
        }
    }

    // 监听dirtyStages变化
    LaunchedEffect(generateTaskViewModel.dirtyStages.size) {
        // 应用通知数据
        viewModel.applyNotificationFromShared(generateTaskViewModel)
    }
    // 数据应用通用方法
    LaunchedEffect(Unit) {
        // 给个人界面的帖子应用帖子修改事件
        viewModel.applyContentUpdatesFromShared(mutationViewModel = mutationViewModel)

        // 应用点赞相关的更新
        viewModel.applyLikeUpdatesFromShared(mutationViewModel = mutationViewModel)

        // 应用话题收藏相关的更新
        viewModel.applyTopicCollectUpdatesFromShared(mutationViewModel = mutationViewModel)

        // 给个人界面的帖子应用关注更新
        viewModel.applyFollowUpdatesFromShared(mutationViewModel = mutationViewModel)

        // 给个人界面的帖子应用评论事件
        viewModel.applyCommentUpdatesFromShared(mutationViewModel = mutationViewModel)

        // The profile counts load after the five shared-update calls above have been applied,
        // inside the same one-time effect.
        viewModel.getUserProfileNumber(userId)

        // This is launched on a screen-level scope rather than run inline, so the effect block
        // continues without waiting for it.
        pullToRefreshCoroutineScope.launch(block = {
            sharedViewModel.applyUserPurchasedFromShared()
        })
    }


    // 监听导航到指定标签页的请求
    val navigateToProfileTab by sharedViewModel.navigateToProfileTab.collectAsState()
    // A null value means no pending request. After selecting the tab and scrolling the pager,
    // onNavigated clears the request so the same target is not applied again.
    LaunchedEffect(key1 = navigateToProfileTab) {
        navigateToProfileTab?.let { targetTab ->
            viewModel.selectTab(targetTab, userId, coroutineScope)
            // 滚动分页器到目标页面
            pagerState.scrollToPage(targetTab)
            // 清除导航意图，防止影响后续操作
            sharedViewModel.onNavigated()
        }
    }

    // 订阅点赞更新事件
    LaunchedEffect(mutationViewModel.likeUpdatedPosts) {
        // 应用点赞相关的更新
        viewModel.applyLikeUpdatesFromShared(mutationViewModel = mutationViewModel)

        // 根据当前选中的标签页，应用相应的点赞更新
        when (viewModel.selectedTabIndex) {
            // Tabs 1 and 4 have no branch here, so for them only the generic
            // applyLikeUpdatesFromShared call above runs.
            0 -> {
                viewModel.postNews = PostLikeUtils.applyLikeUpdatesToList(
                    viewModel.postNews,
                    mutationViewModel.likeUpdatedPosts
                )
            }
            2 -> {
                viewModel.comments = PostLikeUtils.applyLikeUpdatesToList(
                    viewModel.comments,
                    mutationViewModel.likeUpdatedPosts
                )
            }
            3 -> {
                viewModel.collects = PostLikeUtils.applyLikeUpdatesToList(
                    viewModel.collects,
                    mutationViewModel.likeUpdatedPosts
                )
            }
        }
    }

    // 监听哪一个列表碰底，从而加载更多数据
    LaunchedEffect(viewModel.selectedTabIndex) {
        // Keyed on selectedTabIndex, so changing tabs cancels the old collector and starts
        // watching the new tab's grid. snapshotFlow re-evaluates whenever any state read inside
        // the block changes.
        tabScrollStates[viewModel.selectedTabIndex].let { listState ->
            snapshotFlow {

                // 滚动偏移量
                val scrollOffset = listState.firstVisibleItemScrollOffset

                // 总数据量
                val totalItemCount = listState.layoutInfo.totalItemsCount

                // 如果列表偏移量大于0，且可见数量的最后一个数据超过总数据量-3，即：接近最后
                val isNearBottom =
                    scrollOffset > 0 && listState.layoutInfo.visibleItemsInfo.lastOrNull()?.let { lastItem ->
                        lastItem.index >= totalItemCount - 3  // 当最后一个索引接近总数时触发
                    } == true

                // The triple is (isLoadingMore, hasMore, isNearBottom) for the selected tab. An
                // index outside 0 to 4 yields false for both flags, so the check below can never
                // pass for it.
                val m = Triple(
                    when (viewModel.selectedTabIndex) {
                        0 -> viewModel.isLoadingMorePostNews
                        1 -> viewModel.isLoadingMorePosts
                        2 -> viewModel.isLoadingMoreComments
                        3 -> viewModel.isLoadingMoreCollects
                        4 -> viewModel.isLoadingMoreTopicCollect
                        else -> false // 或处理无效索引的情况
                    },
                    when (viewModel.selectedTabIndex) {
                        0 -> viewModel.hasMorePostNews
                        1 -> viewModel.hasMorePosts
                        2 -> viewModel.hasMoreComments
                        3 -> viewModel.hasMoreCollects
                        4 -> viewModel.hasMoreTopicCollect
                        else -> false // 或处理无效索引的情况
                    }, isNearBottom
                )

                // distinctUntilChanged lets the collector run only when one of the three values
                // changes, not on every scroll frame. With 20 items, a last visible index of 17
                // meets 17 >= 20 - 3, but 16 does not. A grid resting at offset exactly 0 reports
                // false.
                m
            }.distinctUntilChanged().collect { m ->
                val (isLoadingMore, hasMore, isNearBottom) = m
                // All three conditions must hold: near the bottom, no load already running, and
                // more data available. Because the flow is distinct, a load-more fires again only
                // after one of those values flips.
                if (isNearBottom && !isLoadingMore && hasMore) {
                    when (viewModel.selectedTabIndex) {
                        // Every load-more call uses pullToRefreshCoroutineScope, so these requests
                        // outlive a restart of this effect caused by a tab change.
                        0 -> viewModel.onScrolledNearBottomTabNews(
                            coroutineScope = pullToRefreshCoroutineScope,
                            sharedViewModel = sharedViewModel
                        )

                        1 -> viewModel.onScrolledNearBottomTabPosts(
                            coroutineScope = pullToRefreshCoroutineScope,
                            sharedViewModel = sharedViewModel
                        )

                        2 -> viewModel.onScrolledNearBottomTabComments(
                            coroutineScope = pullToRefreshCoroutineScope,
                            sharedViewModel = sharedViewModel
                        )

                        3 -> viewModel.onScrolledNearBottomTabCollects(
                            coroutineScope = pullToRefreshCoroutineScope,
                            sharedViewModel = sharedViewModel
                        )

                        4 -> viewModel.onScrolledNearBottomTabTopicCollect(
                            coroutineScope = pullToRefreshCoroutineScope,
                            sharedViewModel = sharedViewModel
                        )
                    }
                }
            }
        }
    }

    // 常用布局组件
    CommonLayout(
        showTopBar = true,
        showBottomBar = false,
        showBackground = true,
        content = {
            val coroutineScope2 = rememberCoroutineScope()
            val pullRefreshState = rememberPullRefreshState(
                coroutineScope = coroutineScope,
                refreshing = when (viewModel.selectedTabIndex) {
                    // The refresh indicator follows the loading flag of whichever tab is selected,
                    // so swiping to another tab can show or hide it immediately.
                    0 -> viewModel.isLoadingPostNews
                    1 -> viewModel.isLoadingPosts
                    2 -> viewModel.isLoadingComments
                    3 -> viewModel.isLoadingCollects
                    4 -> viewModel.isLoadingTopicCollect
                    else -> false // 或处理无效索引的情况
                },
                onRefresh = {
                    viewModel.refresh(
                        userId,
                        coroutineScope = pullToRefreshCoroutineScope
                    )
                }
            )

            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // TabRow
                ProfileTabRow(pagerState, viewModel)
                // 内容区域
                HorizontalTabPager(
                    pagerState = pagerState,
                    coroutineScope = coroutineScope,
                    ultraSwipeRefreshState = pullRefreshNavTo
                ) { page ->

                    val tabScrollState =
                        tabScrollStates[page] // 获取当前页关联的滚动状态

                    // 内容区域
                    when (CurrentProfileTabs[page]) {
                        // Each page receives the grid state at tabScrollStates[page], which is the
                        // same object the load-more and scroll-to-top effects above observe.
                        ProfileTabItem.Artworks -> ProfileScreenListTabArtworks(
                            coroutineScope = pullToRefreshCoroutineScope,
                            profileViewModel = viewModel,
                            mutationViewModel = mutationViewModel,
                            sharedViewModel = sharedViewModel,
                            navController = navController,
                            page = page,
                            tabScrollState = tabScrollState,
                            localPosts = localComments,
                            coroutineScope2 = coroutineScope2,
                            pullRefreshState = pullRefreshState,
                            headerHeight = headerHeight
                        )

                        // The Generated tab takes no ProfileViewModel or MutationViewModel. It
                        // works from the local creations cache and the generate and publish view
                        // models instead.
                        ProfileTabItem.Generated -> ProfileScreenListTabGeneratedTasks(
                            coroutineScope = pullToRefreshCoroutineScope,
                            page = page,
                            tabScrollState = tabScrollState,
                            publishPostViewModel = publishPostViewModel,
                            generateTaskViewModel = generateTaskViewModel,
                            sharedViewModel = sharedViewModel,
                            navController = navController,
                            localCreations = localCreations,
                            coroutineScope2 = coroutineScope2,
                            pullRefreshState = pullRefreshState,
                            headerHeight = headerHeight
                        )

                        // The Comment, Collects and Topic tabs share the Artworks tab's argument
                        // set and differ only in the composable called.
                        ProfileTabItem.Comment -> ProfileScreenListTabComments(
                            coroutineScope = pullToRefreshCoroutineScope,
                            profileViewModel = viewModel,
                            mutationViewModel = mutationViewModel,
                            sharedViewModel = sharedViewModel,
                            navController = navController,
                            page = page,
                            tabScrollState = tabScrollState,
                            localPosts = localComments,
                            coroutineScope2 = coroutineScope2,
                            pullRefreshState = pullRefreshState,
                            headerHeight = headerHeight
                        )

                        ProfileTabItem.Collects -> ProfileScreenListTabCollects(
                            coroutineScope = pullToRefreshCoroutineScope,
                            profileViewModel = viewModel,
                            mutationViewModel = mutationViewModel,
                            sharedViewModel = sharedViewModel,
                            navController = navController,
                            page = page,
                            tabScrollState = tabScrollState,
                            localPosts = localComments,
                            coroutineScope2 = coroutineScope2,
                            pullRefreshState = pullRefreshState,
                            headerHeight = headerHeight
                        )

                        ProfileTabItem.Topic -> ProfileScreenListTabTopicCollects(
                            coroutineScope = pullToRefreshCoroutineScope,
                            profileViewModel = viewModel,
                            mutationViewModel = mutationViewModel,
                            sharedViewModel = sharedViewModel,
                            navController = navController,
                            page = page,
                            tabScrollState = tabScrollState,
                            localPosts = localComments,
                            coroutineScope2 = coroutineScope2,
                            pullRefreshState = pullRefreshState,
                            headerHeight = headerHeight
                        )
                    }
                }
            }

        }
    )

    // 离开页面时重置标志
    DisposableEffect(Unit) {
        // This runs when the screen leaves composition, including after the early return path is
        // replaced by login, since that path returns before registering this effect.
        onDispose {
            navigateViewModel.refreshProfileScreen = false

            // 有待处理的导航意图时将其清除
            if (sharedViewModel.navigateToProfileTab.value != null) {
                // A request still pending at exit is cleared here, so it does not switch tabs the
                // next time the screen is entered.
                sharedViewModel.onNavigated()
            }
        }
    }
}
