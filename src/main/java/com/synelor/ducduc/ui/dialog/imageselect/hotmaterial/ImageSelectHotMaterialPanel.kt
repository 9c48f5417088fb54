/*
 * Renders the hot-material picker: a pager of community tabs drawn inside the front layer of a
 * BackdropLayout. On first composition it initializes the view model and refreshes the selected
 * tab's posts. Pager page changes, and the first arrival of tabs, drive switchTab. A snapshot flow
 * over the current tab's grid state loads more posts near the end of the list. Each tab's
 * LazyGridState is stored in the view model's tabScrollStatesMap, and every load and switch call
 * passes sharedViewModel.fliterMediaType.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.BackdropLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun ImageSelectHotMaterialPanel(
    imageSelectViewModel: ImageSelectViewModel,
    viewModel: HotMaterialViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    modifier: Modifier,
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val swipeRefreshState = rememberUltraSwipeRefreshState()

    // Tab数据源
    val communityTabs =
        remember {
            // toList gives a read-only list, and derivedStateOf recomputes it only when snapshot
            // state read inside getCommunityTabs changes.
            derivedStateOf { viewModel.getCommunityTabs().toList() }
        }

    // Pager 状态
    val pagerState = rememberPagerState(
        initialPage = viewModel.selectedTabIndex.coerceIn(0, (communityTabs.value.size - 1).coerceAtLeast(0)),
        pageCount = { communityTabs.value.size }
    )
    // 当前tab的滚动状态
    val currentTab = communityTabs.value.getOrNull(viewModel.selectedTabIndex)
    // This is null while the selected index has no tab, for example before any tabs exist, and the
    // effects below then skip their work.
    val tabScrollState = currentTab?.let { getScrollStateForTab(viewModel, it.value) }
    // 添加一个标志来跟踪是否已经初始化
    val hasInitialized = rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // The saveable flag survives recomposition and configuration changes, so init and the
        // initial refresh run only once even if this effect restarts.
        if (!hasInitialized.value) {
            hasInitialized.value = true

            viewModel.init(coroutineScope)

            // 初始化分页
            val tab = communityTabs.value.getOrNull(viewModel.selectedTabIndex)
            // If tabs are not available yet, no refresh happens here, and the communityTabs effect
            // below selects tab 0 instead.
            if (tab != null && tabScrollState != null) {
                viewModel.loadPosts(refresh = true, coroutineScope, swipeRefreshState, sharedViewModel.fliterMediaType)
                if (tabScrollState.firstVisibleItemIndex > 0) {
                    // 列表不在顶部时滚动回顶部
                    tabScrollState.scrollToItem(0, 0)
                }
            }
        }
    }

    // This also runs for the initial page; the currentTab guard stops any switch before a tab has
    // been chosen.
    LaunchedEffect(pagerState.currentPage) {
        if (viewModel.currentTab != null) {
            println("@@ community currentPage ${pagerState.currentPage}")
            viewModel.switchTab(pagerState.currentPage, coroutineScope, swipeRefreshState, sharedViewModel.fliterMediaType)
        }
    }

    LaunchedEffect(communityTabs.value) {
        // Picks the first tab once the list becomes non-empty while no tab is current.
        if (communityTabs.value.isNotEmpty() && viewModel.currentTab == null) {
            println("@@ community communityTabs")
            viewModel.switchTab(0, coroutineScope, swipeRefreshState, sharedViewModel.fliterMediaType)
        }
    }

    // 合并的滚动监听与加载触发：仅监听当前tab，避免全量订阅
    LaunchedEffect(viewModel.selectedTabIndex, communityTabs.value, tabScrollState) {
        // The effect restarts when the index, tab list or grid state changes, so only the current
        // tab's grid is observed.
        if (communityTabs.value.getOrNull(viewModel.selectedTabIndex) == null || tabScrollState == null) return@LaunchedEffect
        // Local to one run of the effect, so it resets to 0 whenever the effect restarts.
        var lastMediaCount = 0L

        snapshotFlow {
            val layoutInfo = tabScrollState.layoutInfo
            val totalItems = layoutInfo.totalItemsCount
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val firstVisible = layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
            // With 30 items and last visible index 26, 26 >= 25 makes nearEnd true. With 0 items,
            // 0 >= -5 is also true, but notAtTop is then false.
            val nearEnd = lastVisible.coerceIn(0, (totalItems - 1).coerceAtLeast(0)) >= totalItems - 5
            // Both conditions are required, so a list resting exactly on an item boundary counts
            // as at the top and loads nothing.
            val notAtTop = firstVisible > 0 && tabScrollState.firstVisibleItemScrollOffset > 0
            // 当前tab是否正在加载更多、是否还有更多
            val selectedTab = communityTabs.value.getOrNull(viewModel.selectedTabIndex)
            // If no tab is selected, both values fall back to false, which blocks loading.
            val isLoadingMore = selectedTab?.let { viewModel.getDynamicTabLoadingMore(it.value) } ?: false
            val hasMore = selectedTab?.let { viewModel.getDynamicTabHasMore(it.value) } ?: false
            // 将当前状态聚合为 Triple，供下游判断使用
            Triple(isLoadingMore, hasMore, nearEnd && notAtTop)
        }
            .distinctUntilChanged()
            .collectLatest { (isLoadingMore, hasMore, shouldLoad) ->
                if (!isLoadingMore && hasMore && shouldLoad) {
                    // Loads only if the shared media list grew since this effect last loaded. For
                    // example, at 20 items, 20 > 0 loads and records 20; a second trigger while
                    // the size is still 20 is skipped.
                    if (sharedViewModel.mediaList.size > lastMediaCount) {
                        lastMediaCount = sharedViewModel.mediaList.size.toLong()
                        viewModel.loadPosts(refresh = false, coroutineScope, swipeRefreshState, sharedViewModel.fliterMediaType)
                    }
                }
            }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The front layer holds the tabs and pager, and the back layer is empty.
        BackdropLayout(
            frontLayerContent = { // "sheet" content
                HotMaterialPanelContent(
                    viewModel,
                    coroutineScope,
                    pagerState,
                    communityTabs,
                    swipeRefreshState,
                    modifier,
                    context
                )
            },
            backLayerContent = ComposableSingletons.emptyBackLayer, // "The back layer" content
            peekHeight = 0.dp
        )

    } // end outer container
}

@Composable
internal fun getScrollStateForTab(
    hotMaterialViewModel: HotMaterialViewModel,
    key: String
): LazyGridState {
    return if (hotMaterialViewModel.tabScrollStatesMap.containsKey(key)) {
        // rememberLazyGridState is called in both branches, so the remember call sequence stays
        // the same, and here its default is discarded because the key exists.
        hotMaterialViewModel.tabScrollStatesMap.getOrDefault(key, rememberLazyGridState())
    } else {
        val state = rememberLazyGridState()
        // Stores the new state on the first request, so later compositions return this same
        // instance for the key.
        hotMaterialViewModel.tabScrollStatesMap[key] = state
        state
    }
}
