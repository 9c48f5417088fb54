/*
 * Renders the community square: it picks the normal or select-mode view model, runs a pager over
 * that model's tabs, and keeps each tab's staggered-grid scroll state in the model's map so the
 * position outlives recomposition. On first composition it initializes the model once, reports the
 * tab, loads posts with refresh and scrolls back to the top, while later page changes go through
 * switchTab. A snapshotFlow over the selected grid's layout feeds loadMoreState, and loadMoreCheck
 * starts loadMorePosts when the list nears its end, no load is running and more items remain.
 * Leaving the screen hides the bar.
 */
package com.synelor.ducduc.ui.screens.community.square

import androidx.compose.foundation.background
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.track.ReportClickTab
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.theme.commonGrayColor
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

@Composable
internal fun getScrollStateForTab(
    model: CommunityViewModel,
    tab: String
): androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState {
    // Both branches call rememberLazyStaggeredGridState, because the getOrDefault argument is
    // evaluated eagerly, so the number of remember calls stays the same on each path and the
    // stored state wins when the key exists.
    return if (model.tabScrollStatesMap.containsKey(tab)) {
        model.tabScrollStatesMap.getOrDefault(
            tab,
            androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState(0, 0)
        )
    } else {
        val newState =
            androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState(0, 0)
        // Storing the new state under the tab key lets later compositions, and a return to this
        // tab, reuse the same scroll position.
        model.tabScrollStatesMap[tab] = newState
        newState
    }
}

// Returns (loading more, has more, scrolled near the end of the list) for the selected tab.
private fun loadMoreState(
    state: androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState,
    model: CommunityViewModel,
    tabsState: androidx.compose.runtime.State<List<CommunityTabItem>>
): Triple<Boolean, Boolean, Boolean> {
    val layout = state.layoutInfo
    val total = layout.totalItemsCount
    val lastVisible = layout.visibleItemsInfo.lastOrNull()?.index ?: 0
    val firstVisible = layout.visibleItemsInfo.firstOrNull()?.index ?: 0
    // With an empty list total is 0, so the range is 0..0 and safeLast is 0.
    val safeLast = lastVisible.coerceIn(0, max(0, total - 1))
    // Example: with 20 items the threshold is 15, so the position trigger holds once item 15 or
    // later is the last visible one.
    val firstThreshold = total - 5
    val positionTrigger = safeLast >= firstThreshold && firstVisible > 0
    // Both triggers need the first visible item past index 0, and this one also needs a partial
    // scroll into it, so a list that sits at the top never asks for more.
    val scrollOffsetTrigger = firstVisible > 0 && state.firstVisibleItemScrollOffset > 0
    val thresholdTrigger = positionTrigger && scrollOffsetTrigger
    // If the selected index has no tab, loading and has-more both read false, so no load starts.
    val tabValue = tabsState.value.getOrNull(model.selectedTabIndex)
    val loadingMore = if (tabValue != null) model.getDynamicTabLoadingMore(tabValue.value) else false
    val hasMore = if (tabValue != null) model.getDynamicTabHasMore(tabValue.value) else false
    return Triple(loadingMore, hasMore, thresholdTrigger)
}

/**
 * The load starts only when no load is running, more items remain and the list is near its end,
 * and lastScrollTs records the time at launch and again when loadMorePosts returns.
 */
private fun loadMoreCheck(
    lastScrollTs: Ref.LongRef,
    model: CommunityViewModel,
    scope: CoroutineScope,
    triple: Triple<Boolean, Boolean, Boolean>
) {
    val now = System.currentTimeMillis()
    val (loadingMore, hasMore, thresholdTrigger) = triple
    if (!loadingMore && hasMore && thresholdTrigger) {
        lastScrollTs.element = now
        scope.launch {
            model.loadMorePosts(scope)
            lastScrollTs.element = System.currentTimeMillis()
        }
    }
}

@Composable
fun CommunityScreen(
    navController: NavController,
    isSelectMode: Boolean = false,
    showBottomNavigationBar: Boolean = true,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    communityViewModel: CommunityViewModel = hiltViewModel(),
    communitySelectViewModel: CommunitySelectViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
    npcViewModel: NpcViewModel = hiltViewModel()
) {
    // Select mode swaps in CommunitySelectViewModel, used through the CommunityViewModel type.
    val viewModel: CommunityViewModel = if (isSelectMode) {
        communitySelectViewModel
    } else {
        communityViewModel
    }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val pullRefreshState = com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState()

    val communityTabs = remember { derivedStateOf { viewModel.communityTabs.toList() } }
    // Example: with no tabs the upper bound is coerced to 0, so the initial page is 0.
    val pagerInitial = viewModel.selectedTabIndex.coerceIn(0, (communityTabs.value.size - 1).coerceAtLeast(0))
    val pagerState = rememberPagerState(initialPage = pagerInitial, pageCount = { communityTabs.value.size })

    val currentTab = communityTabs.value.getOrNull(viewModel.selectedTabIndex)
    val tabKey = currentTab?.value
    // listState stays null until the selected index points at an existing tab.
    val listState = if (tabKey != null) getScrollStateForTab(viewModel, tabKey) else null

    // rememberSaveable keeps the flag through saved-state restoration, so init and the first
    // refresh run once per screen instance.
    var hasInitialized = rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (!hasInitialized.value) {
            hasInitialized.value = true
            viewModel.init(isSelectMode, scope)
            communityTabs.value.getOrNull(viewModel.selectedTabIndex)?.let {
                listState?.let { l ->
                    ReportClickTab(l.firstVisibleItemIndex)
                    viewModel.loadPosts(refresh = true, scope = scope, pullRefreshState = pullRefreshState)
                    // Scrolling back to the top happens only when the list is not already there.
                    if (l.firstVisibleItemIndex > 0) {
                        l.scrollToItem(0, 0)
                    }
                }
            }
        }
    }

    // Runs on each page change, but only once the model has a current tab; the tabs effect below
    // picks the first one.
    LaunchedEffect(pagerState.currentPage) {
        if (viewModel.currentTab != null) {
            println("@@ community currentPage ${pagerState.currentPage}")
            viewModel.switchTab(pagerState.currentPage, scope = scope, pullRefreshState = pullRefreshState)
        }
    }

    // Refreshes NPCs, then applies content, like, follow and collect changes from the mutation
    // view model to this model.
    LaunchedEffect(Unit) {
        npcViewModel.refreshNpcs()
        viewModel.applyContentUpdatesFromShared(mutationViewModel)
        viewModel.applyLikeUpdatesFromShared(mutationViewModel)
        viewModel.applyFollowUpdatesFromShared(mutationViewModel)
        viewModel.applyCollectUpdatesFromShared(mutationViewModel)
    }

    // When tabs arrive and no tab is selected yet, page 0 becomes the current tab.
    LaunchedEffect(communityTabs.value) {
        if (communityTabs.value.isNotEmpty() && viewModel.currentTab == null) {
            println("@@ community communityTabs")
            viewModel.switchTab(0, scope, pullRefreshState)
        }
    }

    DisposableEffect(Unit) {
        onDispose { navigateViewModel.hideBar() }
    }

    // Restarts when the selected index, the tab list or the list state changes, so the flow always
    // watches the current tab's grid. distinctUntilChanged passes on only changed triples, and
    // collectLatest cancels an older check when a new triple arrives. The load itself runs in the
    // screen scope, so restarting this effect does not cancel it.
    LaunchedEffect(viewModel.selectedTabIndex, communityTabs.value, listState) {
        val t = communityTabs.value.getOrNull(viewModel.selectedTabIndex)
        if (t == null || listState == null) return@LaunchedEffect
        val lastScrollTs = Ref.LongRef()
        snapshotFlow { loadMoreState(listState, viewModel, communityTabs) }
            .distinctUntilChanged()
            .collectLatest { triple ->
                loadMoreCheck(lastScrollTs, viewModel, scope, triple)
            }
    }

    // The first and third layout flags are off in select mode.
    CommonLayout(
        !isSelectMode,
        showBottomNavigationBar,
        !isSelectMode,
        Modifier.background(commonGrayColor)
    ) { padding ->
        CommunityScreenContent(
            navController = navController,
            model = viewModel,
            scope = scope,
            state = pagerState,
            communityTabs = communityTabs,
            isSelectMode = isSelectMode,
            pullRefreshState = pullRefreshState,
            sharedViewModel = sharedViewModel
        )
    }
}
