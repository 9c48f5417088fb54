/*
 * Builds the home recommend feed: a pager over the view model's recommend tabs, each tab with a
 * staggered-grid scroll state cached in RecommendViewModel so its position outlives recomposition.
 * Effects keyed on view-model state drive the feed: the pager page selects the tab, a refresh flag
 * reloads and scrolls to top, the `initialized` value triggers the first load, and a snapshot flow
 * over the grid layout pages in more posts near the end. Other effects run the new-user tutorial,
 * prefetch publishing templates and recent content, report finished tasks and sync the app badge.
 * Drawing is delegated to RecommendBoxContent, with tutorial, share and privacy overlays on top.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.R
import com.synelor.ducduc.feature.task.TaskInfoManager
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.track.ReportClickTab
import com.synelor.ducduc.track.ReportFollowUser
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.dialog.PrivacyScreen
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.ShareContent
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogStateV2
import com.synelor.ducduc.ui.screens.recommend.activity.ShareActivityTaskBottomSheet
import com.synelor.ducduc.ui.screens.task.TaskViewModel
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.tutorial.Step
import com.synelor.ducduc.ui.tutorial.TutorialObserver
import com.synelor.ducduc.ui.tutorial.TutorialViewModel
import com.synelor.ducduc.utils.BadgeUtils
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

@Composable
fun RecommendScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    viewModel: RecommendViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    topPadding: Dp,
    mutationViewModel: MutationViewModel = hiltViewModel(),
    tutorialViewModel: TutorialViewModel = hiltViewModel(),
    npcViewModel: NpcViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
    messageViewModel: MessageViewModel = hiltViewModel(),
    taskViewModel: TaskViewModel = hiltViewModel()
    ) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Reads the tabs through derivedStateOf into a new list, so effects keyed on recommendTabs
    // restart only when the tab contents change by equality, not on every recomposition.
    val recommendTabs by remember { derivedStateOf { viewModel.recommendTabs.toList() } }

    val refreshState = rememberUltraSwipeRefreshState()
    val reporter = ReportManager.feedReporter
    // Remembered lambda, so the reporter reads the tab title when it reports rather than the title
    // at composition time.
    val tabTitle: () -> String? = remember(viewModel) { { viewModel.currentTab?.title } }
    reporter.autoReportPageEnterAndExit(
        viewModel = viewModel,
        getTabName = tabTitle,
        pageName = "首页"
    )

    // Both branches call rememberLazyStaggeredGridState exactly once, so the composition keeps the
    // same remembered slots whichever branch runs. In the cached branch that remembered state is
    // only the unused default, and the map's entry is returned.
    @Composable
    fun getScrollStateForTab(
        model: RecommendViewModel,
        tabId: String
    ): LazyStaggeredGridState {
        return if (model.tabScrollStatesMap.containsKey(tabId)) {
            model.tabScrollStatesMap.getOrDefault(tabId, rememberLazyStaggeredGridState())
        } else {
            val scrollState = rememberLazyStaggeredGridState()
            model.tabScrollStatesMap[tabId] = scrollState
            scrollState
        }
    }

    // The clamp keeps the start page valid even with no tabs: 0 tabs gives range 0..0, and 3 tabs
    // with a stored index of 5 gives page 2.
    val pagerState = rememberPagerState(
        initialPage = viewModel.selectedTabIndex.coerceIn(0, recommendTabs.size.coerceAtLeast(1) - 1),
        pageCount = { recommendTabs.size }
    )

    // Follows the view model's selected index rather than the pager page; the scroll state stays
    // null until tabs exist.
    val currentTab = recommendTabs.getOrNull(viewModel.selectedTabIndex)
    val currentTabScrollState = currentTab?.let {
        getScrollStateForTab(viewModel, it.value)
    }

    // Runs once per entry into composition: it clears the uploaded image path, runs the five
    // shared-mutation hooks and refreshes NPCs.
    LaunchedEffect(Unit) {
        viewModel.uploadedImagePath = null
        viewModel.apply {
            applyContentUpdatesFromShared(mutationViewModel)
            applyLikeUpdatesFromShared(mutationViewModel)
            applyFollowUpdatesFromShared(mutationViewModel)
            applyCollectUpdatesFromShared(mutationViewModel)
            applyCommentUpdatesFromShared(mutationViewModel)
        }
        npcViewModel.refreshNpcs()
    }
    // A refresh request reloads the current tab and scrolls it to the top if needed. The flag is
    // cleared even when no tab or scroll state exists yet, so a request made before tabs load is
    // dropped.
    LaunchedEffect(navigateViewModel.refreshRecommendScreen) {
        if (navigateViewModel.refreshRecommendScreen) {
            recommendTabs.getOrNull(viewModel.selectedTabIndex)?.let {
                currentTabScrollState?.let { state ->
                    ReportClickTab(state.firstVisibleItemIndex)
                    viewModel.loadPosts(true, scope, refreshState)
                    if (currentTabScrollState.firstVisibleItemIndex > 0) {
                        currentTabScrollState.scrollToItem(0)
                    }
                }
            }
            navigateViewModel.refreshRecommendScreen = false
        }
    }
    // Runs on the initial page and on every page change, whether from a swipe or from
    // scrollToPage, so the pager is the single path into switchTab.
    LaunchedEffect(pagerState.currentPage) {
        println("@@ init currentPage")
        viewModel.switchTab(pagerState.currentPage, scope, refreshState)
    }

    // Only applies while no tab is selected, so it never overrides a selection the user already
    // made.
    LaunchedEffect(recommendTabs) {
        if (recommendTabs.isNotEmpty() && viewModel.currentTab == null) {
            println("@@ init recommendTabs")
            // 加载完成后，跳转到默认标签页
            val defaultIndex = recommendTabs.indexOfFirst { it.isDefault }
            pagerState.scrollToPage(defaultIndex)
        }
    }

    // Restarts whenever materials, dialog visibility or finished change. It starts the tutorial
    // only when materials are loaded, no tutorial dialog is showing, the tutorial isn't finished,
    // and a logged-in new user hasn't completed it.
    LaunchedEffect(
        tutorialViewModel.materials,
        dialogViewModel.tutorialDialogVisible,
        tutorialViewModel.finished
    ) {
        try {
            if (tutorialViewModel.materials == null) {
                return@LaunchedEffect
            }
            if (dialogViewModel.tutorialDialogVisible) {
                return@LaunchedEffect
            }
            if (tutorialViewModel.finished) {
                return@LaunchedEffect
            }

            val me = sharedViewModel.me ?: return@LaunchedEffect
            val meId = me.userId ?: return@LaunchedEffect
            // A missing repository counts as not completed, while a missing login state counts as
            // not new, so the tutorial is skipped.
            val isCompleted = StateRepository.getInstance()?.getTutorialFlag(meId) ?: false
            val isNewUser = StateRepository.getInstance()?.loginState?.is_new == true
            if (isCompleted || !isNewUser) {
                Timber.i("is Completed " + isCompleted)
                return@LaunchedEffect
            }
            pagerState.scrollToPage(0)
            // The default tab's scroll can land in the same frame, so the page looks unchanged and the
            // page effect doesn't run again: switch to the first tab here, or its posts never load.
            viewModel.switchTab(pagerState.currentPage, scope, refreshState)
            // Gives the first tab's switch 500 ms before the dialog is queued and the tutorial
            // begins.
            delay(500)
            //弹出新手教程
            dialogViewModel.pushNext(DucDucGlobalDialog.TUTORIAL_DIALOG)
            tutorialViewModel.start()
        } catch (e: Exception) {
            // Cancellation from a key change or from leaving the screen is rethrown, so it isn't
            // mistaken for a failure that would finish the tutorial.
            if (e is CancellationException) throw e
            // Any other failure removes the queued tutorial dialog and marks the tutorial
            // finished, so neither is left pending.
            dialogViewModel.forcePopAndCheckNext(key = DucDucGlobalDialog.TUTORIAL_DIALOG)
            tutorialViewModel.finish()
        }
    }
    // Value 1 marks the view model as ready for its first load. Setting it to 2 before loading
    // means the relaunch caused by this key change does nothing, so the first load happens once.
    LaunchedEffect(viewModel.initialized) {
        if (viewModel.initialized == 1) {
            println("@@ initialized set to 1")
            viewModel.initialized = 2
            viewModel.loadPosts(true, scope, refreshState)
        }
    }

    // Resets navigateViewModel once the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            navigateViewModel.reset()
        }
    }

    // Restarts per tab and per scroll state, which also resets lastLoadTriggerTime because it
    // lives inside each launch.
    LaunchedEffect(
        viewModel.selectedTabIndex,
        recommendTabs,
        currentTabScrollState
    ) {
        val tabItem = recommendTabs.getOrNull(viewModel.selectedTabIndex)
        if (tabItem != null && currentTabScrollState != null) {
            var lastLoadTriggerTime = 0L

            // Example for nearEnd: with 20 items and the last visible index at 16, 16 >= 15 holds.
            // It also needs firstVisibleIndex > 0 and a positive scroll offset, so a short or
            // empty list resting at the top never triggers a load.
            snapshotFlow {
                val layoutInfo = currentTabScrollState.layoutInfo
                val totalItemsCount = layoutInfo.totalItemsCount
                val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                val firstVisibleIndex = layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
                // 最后可见项进入倒数 5 项内，且列表已向下滚动
                val nearEnd = lastVisibleIndex.coerceIn(0, maxOf(0, totalItemsCount - 1)) >= totalItemsCount - 5 &&
                    firstVisibleIndex > 0 &&
                    currentTabScrollState.firstVisibleItemScrollOffset > 0
                // With distinctUntilChanged, scrolling inside the near-end zone emits nothing new.
                // A load ending (loadingMore going true to false) does emit, which lets another
                // load start if the list is still near the end.
                Triple(
                    viewModel.getDynamicTabLoadingMore(tabItem.value),
                    viewModel.getDynamicTabHasMore(tabItem.value),
                    nearEnd
                )
            }.distinctUntilChanged()
                .collectLatest { (loadingMore, hasMore, nearEnd) ->

                    if (!loadingMore && hasMore && nearEnd) {
                        println("----触发加载----")
                        val triggerTime = System.currentTimeMillis()

                        // A qualifying emission within 1000 ms of the last trigger in this launch
                        // is ignored.
                        if (triggerTime - lastLoadTriggerTime < 1000) {
                            return@collectLatest
                        }
                        lastLoadTriggerTime = triggerTime


                        // Passes false and no refresh state, unlike the refresh calls above.
                        viewModel.loadPosts(false, scope)
                    }
                }
        }
    }

    // getBackStackEntry throws if "magic_graph" is not on the back stack. The entry is remembered
    // per controller so the view model below stays scoped to that graph and is shared with its
    // other screens.
    val materialsBackStackEntry = remember(navController) {
        navController.getBackStackEntry("magic_graph")
    }
    // 使用共享的 ViewModel 实例
    val magicPublishViewModel: MagicPublishViewModel = hiltViewModel(materialsBackStackEntry)
    // Templates load first, then the three content loads run concurrently as children of this
    // effect. A failure in one cancels the effect and its siblings.
    LaunchedEffect(Unit) {
        // D0 前置：首次进入保证模版列表可用，随后再进行三层并行预拉取
        magicPublishViewModel.loadAllTemplatesFromServer()

        val recentImagesLoad = async { loadRecentImages(magicPublishViewModel) }
        val recentPostsLoad = async { loadRecentPosts(magicPublishViewModel) }
        val hotestPostsLoad = async { loadHotestPosts(magicPublishViewModel) }

        recentImagesLoad.await()
        recentPostsLoad.await()
        hotestPostsLoad.await()
    }


    // 任务系统: 上报任务完成情况
    LaunchedEffect(Unit) {
        // Reports the finished task IDs on entry, skipping null or empty sets.
        TaskInfoManager.allFinishedTaskIds.let { finishedIds ->
            if (!finishedIds.isNullOrEmpty()) {
                taskViewModel.reportFinishedTaskIds(finishedIds)
            }
        }

    }

    // 同步应用角标的未读消息数
    LaunchedEffect(messageViewModel.unreadCount) {
        // Pushes the unread count to the launcher badge each time the count changes.
        BadgeUtils.setBadgeCount(context, messageViewModel.unreadCount)
    }

    // Remembered without keys, so it keeps the scope and view models from the first composition.
    // Logged-out users go to phone login. Otherwise the follow state is toggled: follow == true
    // targets unfollow, while null or false targets follow.
    val handleClickFollowUser: (IPostModel) -> Unit = remember {
        { postM: IPostModel ->
            if (sharedViewModel.me == null) {
                GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            } else {
                val uId = postM.userInfo.userId
                val isFollowing = postM.userInfo.follow == true
                val targetFollowState = !isFollowing
                if (uId != null) {
                    // Tracking runs only with a known user ID; the cast yields null for IPostModel
                    // types other than PostModel.
                    ReportFollowUser(postM as? PostModel, 0, isFollowing, "feed_recommended")
                }
                scope.launch {
                    followUser(
                        recommendViewModel = viewModel,
                        uid = uId,
                        targetFollowState = targetFollowState,
                        item = postM,
                        mutationViewModel = mutationViewModel
                    )
                }
            }
        }
    }

    // A second scope tied to this composition, handed to the content alongside scope.
    val scope2 = rememberCoroutineScope()

    CommonLayout(
        showTopBar = true,
        showBottomBar = true,
        showBackground = true,
        modifier = Modifier.background(commonGrayColor)
    ) {
        RecommendBoxContent(
            viewModel,
            scope2,
            pagerState,
            recommendTabs,
            mutationViewModel,
            sharedViewModel,
            context, refreshState, scope, currentTabScrollState, navController, handleClickFollowUser)
    }

    val density = LocalDensity.current
    // Fixed width passed with the screen size in dp to each tutorial step's positioning.
    val width = 323.dp
    val cfgScreenWidthDp = LocalConfiguration.current.screenWidthDp
    val cfgScreenHeightDp = LocalConfiguration.current.screenHeightDp
    val route = NavigationItem.Recommend.route

    // Each checked step launches tutorialStepAction. The remember keys rebuild the callback when
    // density, screen size or the tab's scroll state change, so steps use current geometry.
    TutorialObserver(
        route,
        onChecked = remember(scope, density, cfgScreenWidthDp, cfgScreenHeightDp, tutorialViewModel, currentTabScrollState, sharedViewModel) {
            { step: Step, vm: TutorialViewModel ->
                val id = step.id
                scope.launch {
                    tutorialStepAction(
                        density,
                        id,
                        tutorialViewModel,
                        currentTabScrollState,
                        sharedViewModel,
                        width,
                        cfgScreenWidthDp,
                        cfgScreenHeightDp
                    )
                }
                // Makes the lambda yield Unit instead of the Job from launch.
                Unit
            }
        }
    )
    ShareActivityTaskBottomSheet()
    PrivacyScreen()

    if (!ImagePreviewDialogStateV2.isVisible) { // 只在图片预览未显示时显示分享
        ShareContent(
            navController,
            viewModel,
            mutationViewModel,
            sharedViewModel
        )
    }
}

const val TuTorialCount = 3

/**
 * Subtracted once from the width in calculateWidths, in the same unit as that width.
 */
const val spaceWidth = 28

private val smallerSpace = 8f


/**
 * Draws a 16 dp calendar icon with a 6 dp gold dot at its top-left corner.
 */
@Composable
fun PreviewDailyIcon() {
    Box(
        modifier = Modifier
            .size(16.dp)
            .clickable { },
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(R.drawable.check_calendar_svg),
            contentDescription = "每日签到",
            modifier = Modifier.fillMaxSize()
        )
        // Aligned to TopStart and then offset by -3 dp, so the dot overhangs the icon's corner.
        Box(
            modifier = Modifier
                .offset(x = (-3).dp, y = (-3).dp)
                .size(6.dp)
                .clip(CircleShape)
                .background(Color(0xFFFFD700))
                .align(Alignment.TopStart)
        ) {}
    }
}

/**
 * Remembered per width and space. Example with width 375 and space 8: spacing 8*8 = 64, content
 * 375-28-64 = 283, image4x3 = 283*4/7+64 ≈ 225.7 and math1x1 = 283*2/7 ≈ 80.9.
 */
@Composable
fun calculateWidths(width: Int, space: Float): WidthCalculationResult {
    return remember(width, space) {
        val spaceCount = 8
        val totalSpacing = spaceCount * space
        val contentWidth = width - spaceWidth - totalSpacing
        val total = 4 + 3
        WidthCalculationResult(
            contentWidth = contentWidth,
            image4x3 = contentWidth * 4f / total + totalSpacing,
            math1x1 = contentWidth * 2f / total
        )
    }
}
