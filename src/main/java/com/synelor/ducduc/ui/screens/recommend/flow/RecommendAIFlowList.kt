/*
 * Renders a tabbed, horizontally paged recommendation feed in which each page shows a two-column
 * staggered grid of one sub-tab's items, with pull-to-refresh and scroll-triggered paging.
 * RecommendAIFlowList owns the tab strip and pager, initializes the view model with the sub-tabs,
 * reports each page change through switchTab, and watches the selected tab's grid so it can
 * request the next page near the end. Grid scroll states are kept in the view model's
 * tabScrollStatesMap, keyed by templateTabKey, so the top-level watcher and the page grid look up
 * the same entry. PageContent reads a tab's posts and flags from the view model and passes them to
 * WaterFallList, which draws either an empty state or the grid inside UltraSwipeRefresh. Pager
 * swiping is suspended while the grid is scrolling and while the current page is loading more.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.TemplateRecommend
import com.synelor.ducduc.network.response.TemplateTab
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.ScrollableTabs
import com.synelor.ducduc.ui.components.atoms.pullrefresh.DefaultFooterContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.DefaultRefreshContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.utils.XMaxLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import androidx.compose.runtime.snapshotFlow

/**
 * AI魔法首页 推荐列表相关组件封装
 */

// 主组件
@SuppressLint("UnusedBoxWithConstraintsScope", "StateFlowValueCalledInComposition")
@Composable
fun RecommendAIFlowList(
    subTabs: List<TemplateTab>,
    navController: NavController,
    pullRefreshState: UltraSwipeRefreshState,
    gridState: LazyStaggeredGridState,

    viewModel: RecommendAIFlowViewModelAI = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel()
) {
    // This composition-bound scope is passed to switchTab, so any work the view model launches on
    // it is cancelled when this composable leaves the composition.
    val scope = rememberCoroutineScope()

    // 页面内部使用的下拉刷新状态
    val localPullRefreshState = rememberUltraSwipeRefreshState()

    // 获取子Tab的标签列表
    val tabLabels = subTabs.map { it.label }

    // PagerState
    val pagerState = rememberPagerState(
        pageCount = { tabLabels.size },
        initialPage = 1
    )

    // This is a separate scope used only to run the pager animation when a tab is clicked.
    val tabScope = rememberCoroutineScope()

    /**
     * 监听屏蔽更新
     */
    val blockUpdatedPosts = mutationViewModel.blockUpdatedPosts
    // Effect keys compare by equality, so this runs again whenever the blockUpdatedPosts value
    // read during composition differs from the previous one. It then lets the view model apply the
    // shared block changes.
    LaunchedEffect(blockUpdatedPosts) {
        viewModel.applyBlockUpdateFromShared(mutationViewModel)
    }

    /**
     * 初始化
     */
    LaunchedEffect(Unit) {
        // Runs once per entry into composition and is not restarted when subTabs changes, because
        // the key is Unit.
        viewModel.init(subTabs)
    }

    /**
     * 监视当前页面
     */
    LaunchedEffect(pagerState.currentPage) {
        println("@@ init currentPage")
        // Restarts on every page change. Because the pager starts at page 1, the first call
        // normally receives index 1, which needs at least two sub-tabs. The view model receives
        // the local refresh state, not the pullRefreshState parameter.
        viewModel.switchTab(
            index = pagerState.currentPage,
            scope = scope,
            refreshState = localPullRefreshState
        )
    }

    // 获取当前Tab对应的滚动状态
    val currentTabScrollState: LazyStaggeredGridState? = subTabs.getOrNull(viewModel.selectedTabIndex)?.let { subTab ->
        val subKey = viewModel.templateTabKey(subTab)
        // The lookup uses the view model's selectedTabIndex, not pagerState.currentPage, and
        // yields null when that index is outside subTabs.
        getScrollStateForTab(viewModel, subKey)
    }

    /**
     * 滚动监听
     * 列表派发
     */
    LaunchedEffect(viewModel.selectedTabIndex, subTabs, currentTabScrollState) {
        // Both guards end this effect run quietly. A later change to one of the three keys starts
        // a fresh run.
        val subTab = subTabs.getOrNull(viewModel.selectedTabIndex) ?: return@LaunchedEffect
        val gridState = currentTabScrollState ?: return@LaunchedEffect
        // The debounce timestamp lives inside the effect, so it resets to 0 whenever the selected
        // tab, the tab list or the scroll state changes.
        var lastTriggerTime = 0L
        val thresholdSnapshotFlow = snapshotFlow {
            val layout = gridState.layoutInfo

            // 剩余5个item触发加载
            val threshold = layout.totalItemsCount - 5
            // The index of the last visible item is clamped to [0, total-1]. For example, with 20
            // items the threshold is 15, and a last visible index of 15 sets the trigger flag.
            // With fewer than 5 items the threshold is negative, so position alone always passes.
            val loadingScore = (layout.visibleItemsInfo.lastOrNull()?.index ?: 0).coerceIn(
                0, maxOf(0, layout.totalItemsCount - 1)
            )
            // Requiring a first visible index above 0 and a positive scroll offset keeps the
            // trigger off while the grid sits at its top, for instance when a short list fits on
            // screen.
            val topScore = layout.visibleItemsInfo.firstOrNull()?.index ?: 0

            // The loading flag, the has-more flag and the position test are bundled together, and
            // distinctUntilChanged passes a tuple on only when one of its parts changes.
            Triple(
                viewModel.getDynamicTabLoadingMore(subTab),
                viewModel.getDynamicTabHasMore(subTab),
                loadingScore >= threshold &&
                        topScore > 0 &&
                        gridState.firstVisibleItemScrollOffset > 0
            )
        }.distinctUntilChanged()

        // collectLatest cancels the handling of an older tuple when a newer one arrives. A second
        // trigger within 500 ms of the last one is ignored. For example, triggers at t=1000 and
        // t=1300 cause a single load.
        thresholdSnapshotFlow.collectLatest { (isTabLoadingMore, isTabHasMore, shouldTrigger) ->
            val currentTime = System.currentTimeMillis()
            // 条件判断,防抖
            if (shouldTrigger && isTabHasMore && !isTabLoadingMore && currentTime - lastTriggerTime > 500) {
                lastTriggerTime = currentTime
                // refresh = false asks for the next page of this tab rather than reloading it.
                viewModel.loadTemplateTabItems(
                    tab = subTab,
                    refresh = false
                )
            }

        }
    }

    // 页面滚动锁定状态
    val isGridScrolling by remember(currentTabScrollState) { derivedStateOf {
        // Reads the per-tab state found above, the same instance the displayed page grid uses.
        currentTabScrollState?.let { it.isScrollInProgress && it.firstVisibleItemScrollOffset > 0 } ?: false
    } }
    // This flag controls whether the user can swipe the pager. It is read as userScrollEnabled
    // below.
    val enablePagerScroll = remember { mutableStateOf(true) }
    // Swiping stops as soon as the grid scrolls with a positive offset. When scrolling stops, the
    // effect waits 1000 ms before enabling swiping again. If scrolling resumes during that wait,
    // the key change cancels the delay, so the pager stays locked.
    LaunchedEffect(isGridScrolling) {
        if (isGridScrolling) {
            enablePagerScroll.value = false
        } else {
            delay(1000)
            enablePagerScroll.value = true
        }
    }


    // 当前页面加载状态
    val isLoadingMore by remember {
        // A current page outside subTabs counts as loading, and that also disables pager swiping.
        derivedStateOf {
            if (pagerState.currentPage >= 0 && pagerState.currentPage < subTabs.size) {
                viewModel.getDynamicTabLoadingMore(subTabs[pagerState.currentPage])
            } else {
                true
            }
        }
    }

    // A new list replaces the old instance; an equal list keeps it.
    val stableSubTabs =
        remember(subTabs) { subTabs }

    // Both callbacks return Offset.Zero, so this connection takes nothing in either scroll phase
    // and leaves every delta to the other nested-scroll participants.
    val noOpForVerticalConnection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(
                available: Offset,
                source: NestedScrollSource
            ): Offset = Offset.Zero
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset = Offset.Zero
        }
    }

    Column(
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(noOpForVerticalConnection) // 设置为不消费的嵌套滚动
    ) {
        // Clicking a tab animates the pager. The resulting currentPage change then fires the
        // switchTab effect above, so the tab strip never calls the view model directly.
        ScrollableTabs(
            tabs = tabLabels,
            selectedIndex = pagerState.currentPage,
            onTabSelected = { index,_ ->
                tabScope.launch {
                    pagerState.animateScrollToPage(index)
                }
            }
        )

        // beyondViewportPageCount = 1 keeps one page on each side of the visible page composed, so
        // those grids and their scroll states exist before they are swiped in.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            beyondViewportPageCount = 1,
            userScrollEnabled = enablePagerScroll.value && !isLoadingMore,
            key = { index -> // 提供稳定的 key
                if (index < stableSubTabs.size) {
                    // Keying pages by the tab's key ties each page's composition to the tab rather
                    // than to its position. The bare index covers positions past the end of the
                    // list.
                    viewModel.templateTabKey(stableSubTabs[index])
                } else {
                    index
                }
            }
        ) { pageIndex ->
            key(pageIndex) {
                // key(pageIndex) groups each page's composition under its index inside the pager's
                // content.
                PageContent(
                    pageIndex = pageIndex,
                    subTabs = stableSubTabs,
                    viewModel = viewModel,
                    pullRefreshState = localPullRefreshState,
                    mutationViewModel = mutationViewModel
                )
            }
        }
    }
}

// 辅助函数：获取或创建 Tab 的滚动状态
@Composable
private fun getScrollStateForTab(
    viewModel: RecommendAIFlowViewModelAI,
    tabCode: String
): LazyStaggeredGridState {
    // If the map already holds a state for this key, that entry is returned. Otherwise a
    // remembered state is created and stored.
    return if (viewModel.tabScrollStatesMap.containsKey(tabCode)) {
        viewModel.tabScrollStatesMap.getOrDefault(tabCode, rememberLazyStaggeredGridState())
    } else {
        val newScrollState = rememberLazyStaggeredGridState()
        // Storing the new state lets later calls with the same key get this instance, including
        // getPageScrollStateForTab in PageContent, which reads the same map.
        viewModel.tabScrollStatesMap[tabCode] = newScrollState
        newScrollState
    }
}

// 页面内容组件

@Composable
private fun PageContent(
    pageIndex: Int,
    subTabs: List<TemplateTab>,
    viewModel: RecommendAIFlowViewModelAI,
    pullRefreshState: UltraSwipeRefreshState,
    mutationViewModel: MutationViewModel
) {
    // 首次渲染标记
    var isFirstRender by remember { mutableStateOf(true) }

    // Guards the subTabs[pageIndex] read below when the pager asks for a page beyond the list.
    if (pageIndex >= subTabs.size) return

    // Remembered by pageIndex only, so the tab object stays the one first seen at this position.
    val subTab = remember(pageIndex) { subTabs[pageIndex] }
    val tabCode = remember(subTab) { viewModel.templateTabKey(subTab) }

    // 订阅特定 Tab 的数据状态
    val tabPosts by remember(tabCode) {
        // derivedStateOf re-evaluates whenever the snapshot state that getDynamicTabPosts reads
        // changes. It is rebuilt only when tabCode changes.
        derivedStateOf {
            viewModel.getDynamicTabPosts(subTab)
        }
    }

    // 获取该 Tab 的滚动状态
    val tabScrollState = getPageScrollStateForTab(viewModel, tabCode)

    // 加载状态
    val loadingMore by remember(tabCode) {
        derivedStateOf { viewModel.getDynamicTabLoadingMore(subTab) }
    }
    val hasMore by remember(tabCode) {
        derivedStateOf { viewModel.getDynamicTabHasMore(subTab) }
    }

    // 添加首次渲染日志
    if (isFirstRender) {
        // The log is written once per composition instance of this page, because the flag is
        // remembered and cleared right after.
        XMaxLog.e(
            "TemplateAllDialog",
            "✨ FIRST RENDER - pageIndex=$pageIndex, tabCode=$tabCode, label=${subTab.label}"
        )
        isFirstRender = false
    }

    // 处理null情况
    if (tabPosts == null) {
        // A null post list shows the empty view with a no-op refresh. An empty but non-null list
        // is handled separately in WaterFallList, with a working retry.
        EmptyContent(onRefresh = {})
        return
    }

    // 渲染瀑布流
    WaterFallList(
        currentData = tabPosts!!,
        isLoading = loadingMore,       // 当前tab加载状态
        hasMore = hasMore,             // 当前tab有更多数据
        pullRefreshState = pullRefreshState,
        scrollStates = tabScrollState,
        mutationViewModel = mutationViewModel,
    )
}

// 辅助函数：获取或创建 Tab 的滚动状态
@Composable
private fun getPageScrollStateForTab(
    viewModel: RecommendAIFlowViewModelAI,
    tabCode: String
): LazyStaggeredGridState {
    // Same lookup-or-create logic as getScrollStateForTab over the same map, so a tab's page and
    // the scroll watcher share whichever state was stored first.
    return if (viewModel.tabScrollStatesMap.containsKey(tabCode)) {
        viewModel.tabScrollStatesMap.getOrDefault(tabCode, rememberLazyStaggeredGridState())
    } else {
        val newScrollState = rememberLazyStaggeredGridState()
        viewModel.tabScrollStatesMap[tabCode] = newScrollState
        newScrollState
    }
}

// 瀑布流组件
@Composable
private fun WaterFallList(
    currentData: List<TemplateRecommend>,
    isLoading: Boolean,
    hasMore: Boolean,
    pullRefreshState: UltraSwipeRefreshState,
    scrollStates: LazyStaggeredGridState,
    mutationViewModel: MutationViewModel,
    viewModel: RecommendAIFlowViewModelAI = hiltViewModel()
) {
    // This scope launches the suspending refreshCurrentTab call from the non-suspending onRefresh
    // callback.
    val scope = rememberCoroutineScope()

    // 检查数据是否为空
    if (currentData.isEmpty() && !isLoading) {
        // 无数据且未在加载中时显示空状态
        EmptyContent(
            onRefresh = {
                // 重试加载数据
                viewModel.currentTab?.let { subTab ->
                    viewModel.loadTemplateTabItems(
                        tab = subTab,
                        refresh = true
                    )
                }
            }
        )
        // Shown only when the list is empty and nothing is loading. The retry reloads the view
        // model's currentTab, which may not be the tab this page belongs to.
        return
    }

    // onLoadMore does nothing here. Paging is driven by the threshold watcher in
    // RecommendAIFlowList, and this footer indicator only reflects state.
    UltraSwipeRefresh(
        state = pullRefreshState,
        onRefresh = {
            scope.launch {
                // 刷新当前Tab
                viewModel.refreshCurrentTab(pullRefreshState)
            }
        },
        onLoadMore = {},
        refreshEnabled = true, // 始终启用下拉刷新
        headerScrollMode = NestedScrollMode.FixedContent,      // 头图滑出、内容固定
        footerScrollMode = NestedScrollMode.Translate,         // 普通模式
        headerIndicator = { state ->
            // 自定义加载动画
            DefaultRefreshContent(state.headerProgress, state.isRefreshing, state)
        },
        footerIndicator = { state ->
            // 自定义加载更多动画
            DefaultFooterContent(state.footerProgress, state.isLoading, hasMore, false, state)
        }
    ) {
        // 瀑布流内容
        LazyVerticalStaggeredGrid(
            reverseLayout = false,
            state = scrollStates, // 使用独立的滚动状态
            columns = StaggeredGridCells.Fixed(2),
            contentPadding = PaddingValues(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 8.dp),
            verticalItemSpacing = 8.dp,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxSize(),
            // 滚动状态联动
            userScrollEnabled = !isLoading
        ) {
            // Keys are built from positions, such as "post_item_0", so they stay unique even if
            // the same item appears twice. An item's identity follows its slot, not its data.
            itemsIndexed(
                items = currentData,
                key = { index, _ -> "post_item_$index" } // 使用索引作为key，避免重复
            ) { index, item ->
                ItemContent(
                    items = currentData,
                    mutationViewModel = mutationViewModel,
                    index = index
                )
            }
            // 加载中或没有更多数据时显示底部提示，并添加淡入淡出效果
            item {
                // The footer shows while loading, or once paging is exhausted with data present.
                // For example, isLoading=false, hasMore=false and 12 items gives visible, while
                // the same flags with 0 items gives hidden.
                AnimatedVisibility(
                    visible = isLoading || (!hasMore && currentData.isNotEmpty()),
                    enter = fadeIn(animationSpec = tween(300)),
                    exit = fadeOut(animationSpec = tween(200))
                ) {
                    // Progress is fixed at 0 and no swipe state is passed, because this in-list
                    // footer is not tied to a drag gesture.
                    DefaultFooterContent(0f, isLoading, hasMore, currentData.isEmpty(), null)
                }
            }

            // 添加空Item，为底部预留空间
            item {
                // This fixed 62 dp trailing item lets the last row scroll clear of the bottom of
                // the screen.
                Spacer(modifier = Modifier.height(62.dp))
            }
        }
    }
}

/**
 * Fills a LazyColumn of the given background color with placeholder cards, with 16 dp padding and
 * 12 dp between cards.
 */
@Composable
private fun SimpleContentList(title: String, color: Color) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(color),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The count is fixed at 40, so indices run from 0 to 39 whatever the title.
        items(40) { index ->
            SimpleContentListItem(
                title = title,
                color = color,
                index = index
            )
        }
    }
}

/**
 * Draws one fixed-height 120 dp white card with a bold heading and a gray two-line body.
 */
@Composable
internal fun SimpleContentListItem(title: String, color: Color, index: Int) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Center
        ) {
            // The heading shows a 1-based number, so index 0 renders as "title - 作品 1".
            Text(
                text = "$title - 作品 ${index + 1}",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "这是一条模拟内容～\n滑动测试用，实际项目这里会是图片/视频/动图等",
                color = Color.Gray,
                fontSize = 14.sp,
                lineHeight = 20.sp
            )
        }
    }
}
