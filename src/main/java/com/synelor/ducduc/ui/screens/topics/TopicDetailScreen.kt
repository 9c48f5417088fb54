/*
 * Builds a topic detail screen with two tabs, Hottest and Latest, shown in a pager, plus a pager
 * that takes the height of whichever page is current. The pager's current page is copied into
 * selectedTab, and each page change or topic uid change asks the view model to switch to the
 * matching tab. A snapshot flow watches the shared list state for a sentinel item and asks the
 * view model for the next page of the selected tab. When the screen leaves composition,
 * topicDetailDispose is called with the view model.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.theme.topicGrayColor
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Order matters: index 0 is Hottest and index 1 is Latest, matching the 0 and 1 branches below and
 * the pager's page count of 2.
 */
val topicTab = listOf(
    TopicsIntroduceTabItem.Hottest,
    TopicsIntroduceTabItem.Latest,
)

// Sizes the pager to the height of the current page's content
@Composable
fun WrapContentHorizontalPager(
    pagerState: PagerState,
    modifier: Modifier = Modifier,
    content: @Composable (page: Int) -> Unit
) {
    SubcomposeLayout(
        modifier = modifier,
    ) { constraints ->
        val minWidth = constraints.minWidth
        val maxWidth = constraints.maxWidth


        val currentPage = pagerState.currentPage
        // The current page is composed a second time under its own slot id, only for measuring.
        // Its height is unbounded so it reports its natural height.
        val currentPagePlaceable = subcompose("measure_current") {
            content(currentPage)
        }.map {
            it.measure(
                Constraints(
                    minWidth = minWidth,
                    maxWidth = maxWidth,
                    minHeight = 0,
                    maxHeight = Constraints.Infinity
                )
            )
        }
        // Takes the tallest node of that measurement, or 0 if the content emits nothing. For
        // example, a 300px current page gives a pager exactly 300px tall.
        val indexHeight = currentPagePlaceable.maxOfOrNull { it.height } ?: 0
        val pagerPlaceable = subcompose("pager") {
            HorizontalPager(state = pagerState) { page ->
                content(page)
            }
        }.map {
            // Min and max height are both fixed to indexHeight, so every page, including a
            // neighbour seen mid-swipe, gets the current page's height. A change of currentPage
            // reruns this measurement.
            it.measure(Constraints(constraints.minWidth, constraints.maxWidth, indexHeight, indexHeight))
        }
        // Only the pager is placed. The measuring copy of the current page is measured but never
        // drawn.
        layout(constraints.maxWidth, indexHeight) {
            pagerPlaceable.forEach {
                it.place(0, 0)
            }
        }
    }
}

@Composable
fun TopicDetailScreen(
    navController: NavController,
    topicModel: TopicModel,
    padding: Dp,
    tabIndex: Int = TopicsIntroduceTabItem.Hottest.tabIndex,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
    viewModel: TopicDetailViewModel = hiltViewModel(),
) {
    ReportManager.feedReporter.autoReportPageEnterAndExit(viewModel, getTabName = {""}, "话题", topicModel.uid)
    // Keyed on Unit, so the dispose hook is registered once and topicDetailDispose runs when the
    // screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            topicDetailDispose(viewModel)
        }
    }
    // The view model's model wins once it is set. The passed-in topicModel is used until then.
    val currentModel = viewModel.currentTopicModel ?: topicModel
    val pagerState = rememberPagerState(initialPage = tabIndex, pageCount = { topicTab.size })
    val coroutineScope = rememberCoroutineScope()
    val refreshState = rememberUltraSwipeRefreshState()
    val listState = rememberLazyListState()
    val selectedTab = remember {
        mutableIntStateOf(tabIndex)
    }
    val dpState = remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current
    // Reruns only when the topic uid changes. It initialises the model, loads the selected tab,
    // then calls exposureTopic. Tab values other than 0 or 1 skip switchTab.
    LaunchedEffect(currentModel.uid) {
        viewModel.initTopicModel(currentModel)
        when (selectedTab.intValue) {
            0 -> {
                viewModel.switchTab(
                    topicId = currentModel.uid,
                    tab = TopicsIntroduceTabItem.Hottest,
                )
            }
            1 -> {
                viewModel.switchTab(
                    topicId = currentModel.uid,
                    tab = TopicsIntroduceTabItem.Latest,
                )
            }
        }
        viewModel.exposureTopic(currentModel.uid)
    }

    // selectedTab is written before switchTab, which also restarts the load-more effect below,
    // since that effect is keyed on selectedTab.
    LaunchedEffect(pagerState.currentPage) {
        selectedTab.intValue = pagerState.currentPage
        when (pagerState.currentPage) {
            0 -> {
                viewModel.switchTab(
                    topicId = currentModel.uid,
                    tab = TopicsIntroduceTabItem.Hottest,
                )
            }
            1 -> {
                // 最新
                viewModel.switchTab(
                    topicId = currentModel.uid,
                    tab = TopicsIntroduceTabItem.Latest,
                )
            }
        }
    }
    // The lambda is remembered once, so it keeps the view models and controller from the first
    // composition. Logged-out users go to the login route on the global controller. Position 1
    // uses the post author's id, and any other position uses userInfo.
    val onUserClick = remember {
        { postModel: IPostModel?, position: Int?, userInfo: UserModel? ->
            if (sharedViewModel.me == null) {
                GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            } else {
                if (position != 1) {
                    navController.navigateSafely("UserInfo?userId=${userInfo?.userId}")
                } else {
                    val userId = postModel?.userInfo?.userId
                    navController.navigateSafely("UserInfo?userId=${userId}")
                }
            }
        }
    }


    // Only Compose state read inside the block re-triggers the flow, and distinctUntilChanged
    // drops repeated triples. Example on Hottest: the sentinel scrolls into view with more data
    // and no load running, so (false, true, true) is emitted and loadHottestItems runs. While
    // loading, (true, true, true) triggers nothing. If the sentinel is still visible when loading
    // ends, (false, true, true) emits again and the next page is requested.
    LaunchedEffect(selectedTab.intValue, listState) {
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val visibleItems = layoutInfo.visibleItemsInfo
            // Matches any visible item whose key is the sentinel, not just the last visible item.
            val lastVisibleItem = visibleItems.lastOrNull() { it.key == "loadMoreSentinel" }

            val shouldTriggerLoadMore = lastVisibleItem != null

            val isLoadingMore = when (selectedTab.intValue) {
                0 -> viewModel.isLoadingMoreHotest
                1 -> viewModel.isLoadingMoreLatest
                else -> false
            }
            val hasMoreData = when (selectedTab.intValue) {
                0 -> viewModel.hasMoreHottest
                1 -> viewModel.hasMoreLatest
                else -> false
            }
            Triple(isLoadingMore, hasMoreData, shouldTriggerLoadMore)
        }
            .distinctUntilChanged()
            .collect { (isLoadingMore, hasMoreData, shouldTriggerLoadMore) ->
                if (shouldTriggerLoadMore && hasMoreData && !isLoadingMore) {
                    when (selectedTab.intValue) {
                        0 -> {
                            viewModel.loadHottestItems(tid = currentModel.uid)
                        }
                        1 -> {
                            // 最新
                            viewModel.loadLatestItems(tid = currentModel.uid)
                        }
                    }
                }
            }
    }


    CommonLayout(
        false,
        false,
        true,
        Modifier.background(topicGrayColor),
    ) {
        // Both the original topicModel and currentModel are passed on. The shared list and pager
        // state also go down, so the loading logic above sees the same scroll position.
        topicDetailContent(
            topicModel = topicModel,
            padding = 72.dp,
            navController = navController,
            sharedViewModel = sharedViewModel,
            onUserClick = onUserClick,
            refreshState = refreshState,
            viewModel = viewModel,
            coroutineScope = coroutineScope,
            currentModel = currentModel,
            listState = listState,
            pagerState = pagerState,
            mutationViewModel = mutationViewModel,
            selectedTab = selectedTab,
        )
    }
}
