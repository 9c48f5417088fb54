/*
 * Shows a full-height bottom sheet that lists every template of the view model's current template
 * type, grouped into tabs. A tab row drives a pager state that holds the selected tab index. Each
 * page change is copied into the view model's dialog tab index and tab, and then triggers
 * switchDialogTab. The selected tab's staggered grid is built by sheetContent, with one scroll
 * state per tab cached in tabScrollStatesMap by getScrollStateForTab. A snapshotFlow over the grid
 * layout starts next-page loads near the end of the list, at most one start per second, and the
 * dispose block resets the dialog fields on both view models.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Divider
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.network.response.TemplateTab
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.ArticleContainer
import com.synelor.ducduc.ui.components.atoms.ImmersiveModalBottomSheet
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicWriteCard
import com.synelor.ducduc.ui.theme.MainColor
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import com.synelor.ducduc.network.response.TemplateRecommend
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope

@OptIn(
    ExperimentalMaterial3Api::class,
    ExperimentalFoundationApi::class,
)
@Composable
fun TemplateAllDialog(
    model: SharedViewModel = hiltViewModel(),
    mutationModel: MutationViewModel = hiltViewModel()
) {
    // Reuses the instance stored on the shared model when one is set, otherwise resolves one
    // through Hilt; the dispose block below clears that stored reference.
    val aiMagicViewModel = model.aiMagicViewModel ?: hiltViewModel<AIMagicViewModel>()
    // On leaving composition, resets the dialog tab to index 0 with no selection, clears the
    // shared reference and closes the dialog (left open, it would come back with a view model
    // without tabs). The next opening then picks the default tab and resolves the view model
    // again.
    DisposableEffect(Unit) {
        onDispose {
            aiMagicViewModel.currentDialogTabIndex = 0
            aiMagicViewModel.currentDialogTemplateTab = null
            model.aiMagicViewModel = null
            model.isShowMoreTemplateDialog = false
        }
    }
    val coroutineScope = rememberCoroutineScope()
    // The DisposableEffect sits outside this check, so its cleanup is registered even on a
    // composition where the flag is false.
    if (model.isShowMoreTemplateDialog) {
        // Tab lists are grouped by templateType; a missing entry becomes an empty list, which
        // hides the TabRow and gives the pager zero pages.
        val templateTabs = aiMagicViewModel.templateTabs[aiMagicViewModel.templateType] ?: emptyList()

        val templateResult = aiMagicViewModel.dialogAllTemplateData[aiMagicViewModel.templateTabKey(aiMagicViewModel.currentDialogTemplateTab)] ?: emptyList()

        // Keeps the stored index inside the page range: index 5 with 3 tabs gives 2. With no tabs
        // the upper bound is raised from -1 to 0, because coerceIn throws on an empty range.
        val safeInitialPage = aiMagicViewModel.currentDialogTabIndex.coerceIn(0, (templateTabs.size - 1).coerceAtLeast(0))
        // pageCount is a lambda over templateTabs, so the page count follows the list when it
        // changes between recompositions.
        val pagerState = rememberPagerState(initialPage = safeInitialPage, pageCount = { templateTabs.size },)
        // Skipping the partial state makes the sheet open straight to full expansion, with no
        // half-height stop.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        val pullRefreshState = rememberUltraSwipeRefreshState()

        // 初始化滚动状态
        val currentDialogTab = templateTabs.getOrNull(aiMagicViewModel.currentDialogTabIndex)
        // The scroll state is looked up by the stored tab index, not by pagerState. It is null
        // when that index has no tab, and then the grid area below is not composed at all.
        val currentScrollState = currentDialogTab?.let { tab ->
            getScrollStateForTab(aiMagicViewModel, tab.code)
        }
        // Writing the page into currentDialogTabIndex recomposes with that tab's scroll state.
        // With an empty tab list the index is still written, but no tab is recorded or switched.
        LaunchedEffect(pagerState.currentPage) {
            aiMagicViewModel.currentDialogTabIndex = pagerState.currentPage
            val currentPageTab = templateTabs.getOrNull(pagerState.currentPage) ?: return@LaunchedEffect
            aiMagicViewModel.currentDialogTemplateTab = currentPageTab
            aiMagicViewModel.switchDialogTab(currentPageTab, coroutineScope, pullRefreshState, true)
        }
        // Restarts whenever the tab list changes, but only jumps while no dialog tab has been
        // chosen. That case is the state the dispose block leaves behind, so each new opening
        // lands on the first tab flagged defaultTab.
        LaunchedEffect(templateTabs) {
            if (templateTabs.isNotEmpty() && aiMagicViewModel.currentDialogTemplateTab == null) {
                println("@@ init recommendTabs")
                pagerState.scrollToPage(templateTabs.indexOfFirst { it.defaultTab })
            }
        }
        // 监听滚动位置
        LaunchedEffect(aiMagicViewModel.currentDialogTabIndex, templateTabs, currentScrollState) {
            // The keys are the index, the tabs and the scroll state, so switching tabs cancels
            // this collector and starts a new one bound to the new tab's grid.
            val currentTab = templateTabs.getOrNull(aiMagicViewModel.currentDialogTabIndex)

            if (currentTab == null || currentScrollState == null) {
                return@LaunchedEffect
            }
            // Local to one run of the effect, so it restarts at 0 on every key change. The first
            // emission never waits, because now minus 0 is far above 1000.
            var loadMoreCooldown  = 0L
            snapshotFlow {
                val layoutInfo = currentScrollState.layoutInfo
                val total = layoutInfo.totalItemsCount
                val last = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                val first = layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
                // Limits the last index to the item range: with 20 items and a reported last index
                // of 25, it becomes 19; with no items it stays 0.
                val safeLast = last.coerceIn(0, maxOf(0, total - 1))

                // Fires within five items of the end: total 30 and last 25 gives 25 >= 25. first >
                // 0 and a positive scroll offset also require that the grid has moved off the top,
                // so a list that fits on screen never triggers it.
                val shouldLoadMore = safeLast >= total - 5 &&
                        first > 0 &&
                        currentScrollState.firstVisibleItemScrollOffset > 0

                val tabState = aiMagicViewModel.getDynamicTabLoadingMore(currentTab)
                val tabHasMore = aiMagicViewModel.getDynamicTabHasMore(currentTab)

                // distinctUntilChanged passes a triple only when one of its three values differs
                // from the previous one. Scrolling further inside the trigger zone therefore does
                // not start another load while the flags stay the same.
                Triple(tabState, tabHasMore, shouldLoadMore)
            }.distinctUntilChanged().collectLatest { (loadingMore, hasMore, shouldLoadMore) ->
                val now = System.currentTimeMillis()
                // 防抖：1秒内不重复触发
                if (now - loadMoreCooldown < 1000) delay(1000 - (now - loadMoreCooldown))
                // Cooldown is stamped only when a load is actually started. Any emission within
                // 1000 ms after that waits until the 1000 ms have passed before being handled.
                if (shouldLoadMore && hasMore && !loadingMore) {
                    loadMoreCooldown = System.currentTimeMillis()
                    println("@@ 加载更多")
                    // Runs in the composition scope rather than the effect. A newer emission or a
                    // key change then cancels collectLatest without cancelling a load that has
                    // already started.
                    coroutineScope.launch {
                        aiMagicViewModel.loadTemplateTabItems(currentTab, refresh = false, isPushType = true)
                    }
                }
            }
        }
        // Dismissing closes the dialog through the view model and clears the flag, which removes
        // the sheet content. The dispose block runs only when TemplateAllDialog itself leaves
        // composition.
        ImmersiveModalBottomSheet(
            onDismissRequest = {
                aiMagicViewModel.allTemplateDialogClose()
                model.isShowMoreTemplateDialog = false
            },
            sheetState = sheetState,
            containerColor = Color.Transparent,
            dragHandle = null
        ) {
            Column(
                Modifier
                    .navigationBarsPadding()
                    .fillMaxWidth()
                    .fillMaxHeight()
            ) {

                // The indicator indexes tabPositions with currentPage. That index always fits,
                // because the page count and the tab row are built from the same list.
                if (templateTabs.isNotEmpty()) TabRow(
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .fillMaxWidth(),
                    selectedTabIndex = pagerState.currentPage,
                    contentColor = MainColor.Primary,
                    backgroundColor = Color.White,
                    indicator = { tabPositions ->
                        TabRowDefaults.Indicator(
                            height = 2.dp,
                            color = Color(0xFFFF4079),
                            modifier = Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage])
                        )
                    },
                    divider = {
                        Divider(
                            color = Color.Transparent,
                            thickness = 0.dp
                        )
                    },
                ) {
                    templateTabs.forEachIndexed { index, tabInfo ->
                        val isSelected = pagerState.currentPage == index
                        Tab(
                            modifier = Modifier.height(40.dp),
                            selected = isSelected,
                            onClick = {
                                coroutineScope.launch {
                                    // Only the pager is moved here; the currentPage effect above
                                    // then updates the view model and switches the tab.
                                    pagerState.animateScrollToPage(index)
                                }
                            }
                        ) {
                            // Long labels are cut to a single line so every tab keeps the 40 dp
                            // row height.
                            Text(
                                text = tabInfo.label,
                                style = TextStyle(
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (isSelected) Color(0xFFFF4079) else Color(0xFF484848)
                                ),
                                maxLines = 1
                            )
                        }

                    }
                }
                Spacer(modifier = Modifier.size(8.dp))
                if (currentScrollState != null) {
                    ArticleContainer(
                        paddingV = 16.dp,
                        paddingH = 16.dp,
                        isLoading = aiMagicViewModel.getDynamicTabFetching(templateTabs.getOrNull(aiMagicViewModel.currentDialogTabIndex)),
                        containerState = currentScrollState,
                        isEmpty = aiMagicViewModel.getDynamicTabPosts(templateTabs.getOrNull(aiMagicViewModel.currentDialogTabIndex)).isEmpty(),
                        extraContent = null,
                        onRefresh = {
                            coroutineScope.launch {
                                // The tab is read again when the refresh runs, so a pull started
                                // just before a tab change refreshes whichever tab is current by
                                // then.
                                templateTabs.getOrNull(aiMagicViewModel.currentDialogTabIndex)?.let {
                                    aiMagicViewModel.loadTemplateTabItems(it, refresh = true, isPushType = true)
                                }
                            }
                        },
                        emptyRefresh = {
                            templateTabs.getOrNull(aiMagicViewModel.currentDialogTabIndex)?.let {
                                aiMagicViewModel.loadTemplateTabItems(it, refresh = true, isPushType = true)
                            }
                        },
                        modifier = Modifier
                            .background(Color.White)
                            .fillMaxHeight()
                            .weight(1f)
                    ) {
                        // The full-line header shows the write card only while the selected tab is
                        // flagged defaultTab, and it animates in and out when the tab changes.
                        item(span = StaggeredGridItemSpan.FullLine) {

                            AnimatedVisibility(
                                visible = templateTabs.getOrNull(aiMagicViewModel.currentDialogTabIndex)?.defaultTab ?: false,
                                enter = fadeIn() + expandVertically(),
                                exit = fadeOut() + shrinkVertically(),
                            ) {
                                AIMagicWriteCard()
                            }
                        }
                        // The posts come from currentDialogTemplateTab, while the tab argument
                        // comes from the index. When the index has no tab, a TemplateTab with
                        // empty strings is passed, and "RECOMMEND" becomes the prefix of every
                        // item key.
                        sheetContent(
                            aiMagicViewModel,
                            aiMagicViewModel.getDynamicTabPosts(aiMagicViewModel.currentDialogTemplateTab),
                            templateTabs.getOrNull(aiMagicViewModel.currentDialogTabIndex) ?: TemplateTab(
                                false, "", "", ""
                            ),
                            coroutineScope,
                            "RECOMMEND"
                        ,mutationModel
                        )
                    }
                }
            }
        }
    }
}

// 使用 remember 管理滚动状态，确保页面切换时状态保持
@Composable
internal fun getScrollStateForTab(model: AIMagicViewModel,code: String): LazyStaggeredGridState {
    // The cache key joins templateType and code, so the same code under another type gets its own
    // state. On a hit, the default argument is still composed, because Kotlin evaluates arguments
    // before the call.
    return if (model.tabScrollStatesMap.containsKey(model.templateType + code)) model.tabScrollStatesMap.getOrDefault(
        model.templateType + code,
        rememberLazyStaggeredGridState()
    ) else key(model.templateType + code) { rememberLazyStaggeredGridState() }.also {
        // On a miss, the state is remembered under that key's group and stored in the map. Later
        // calls then return the same instance, and the tab keeps its scroll position across tab
        // switches for as long as the view model's map holds it.
        model.tabScrollStatesMap[model.templateType + code] = it
    }
}

/**
 * 全部模板网格：每个模板一格（[TemplateItemContent]），最后是占满一行的加载中 / 没有更多（[TemplateFooter]）。
 * Keys combine the page, tab and position, so the same template in two tabs keeps separate items.
 */
private fun LazyStaggeredGridScope.sheetContent(
    viewModel: AIMagicViewModel,
    templates: List<TemplateRecommend>,
    tab: TemplateTab,
    scope: CoroutineScope,
    from: String,
    mutationViewModel: MutationViewModel,
) {
    // Built once per call to sheetContent and then invoked with the grid item scope for each
    // index.
    val itemContent = TemplateItemContent(templates, viewModel, mutationViewModel)
    items(
        count = templates.size,
        key = TemplateItemKeys({ index, item -> "${from}_${tab.code}_${index}_${item.usedElementId}" }, templates),
        contentType = TemplateItemContentType(templates),
        span = TemplateItemSpans({ _, _ -> StaggeredGridItemSpan.SingleLane }, templates),
    ) { index ->
        itemContent(this, index)
    }
    // The footer always follows the last template across the full width, and reads the tab's
    // loading-more and has-more flags for its loading or no-more state.
    item(span = StaggeredGridItemSpan.FullLine) {
        TemplateFooter(viewModel.getDynamicTabLoadingMore(tab), viewModel.getDynamicTabHasMore(tab), templates)(this)
    }
}
