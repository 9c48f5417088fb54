/*
 * Builds the page renderer that a horizontal pager calls for each template tab, turning a page
 * index into either an empty placeholder or a two-column staggered grid of that tab's templates.
 * Each call reads the tab's posts, its load-more flag and its has-more flag from the
 * AIMagicViewModel. A non-empty tab is wrapped in UltraSwipeRefresh, where pulling down hands off
 * to refreshTabTemplates, which in turn runs a TemplateRefresher. A full-width footer row at the
 * end of the grid shows the tab's paging state.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.screens.magicpublish.panel.top.TemplateAllDialogItem
import com.synelor.ducduc.network.response.TemplateTab

/**
 * 模板列表页面内容 lambda，供 HorizontalPager 使用，渲染第 pageIndex 个 tab 的模板网格.
 */
@Composable
internal fun TemplateAllDialogPageContent(
    templateTabs: List<TemplateTab>,
    viewModel: AIMagicViewModel,
    pullRefreshState: UltraSwipeRefreshState,
    scope: CoroutineScope,
    currentTabScrollState: LazyStaggeredGridState,
    mutationViewModel: MutationViewModel,
): @Composable PagerScope.(pageIndex: Int) -> Unit {
    // The lambda runs in each page's composition, so the view model values below are read again
    // whenever the page recomposes. A pageIndex outside templateTabs makes getOrNull return null,
    // and that page renders the empty placeholder.
    return { pageIndex ->
        val tab = templateTabs.getOrNull(pageIndex)
        // A null tab, or a null result from getDynamicTabPosts, both give an empty list. toList
        // gives itemsIndexed a plain List to iterate.
        val templates = tab?.let { viewModel.getDynamicTabPosts(it) }?.toList() ?: emptyList()
        // With no tab, both paging flags default to false, which would leave the footer row blank.
        val isLoadingMore = tab?.let { viewModel.getDynamicTabLoadingMore(it) } ?: false
        val hasMore = tab?.let { viewModel.getDynamicTabHasMore(it) } ?: false
        // When the list is empty, EmptyContent replaces the refresh wrapper entirely, so an empty
        // tab offers no pull-to-refresh.
        if (templates.isEmpty()) {
            EmptyContent(offsetY = (-50).dp)
        } else {
            UltraSwipeRefresh(
                state = pullRefreshState,
                onRefresh = {
                    scope.launch {
                        // refreshTabTemplates is a suspend function, so it is started in a
                        // coroutine on the supplied scope. It receives currentTabScrollState
                        // rather than the listState used by the grid below.
                        refreshTabTemplates(viewModel, scope, pullRefreshState, currentTabScrollState)
                    }
                },
                onLoadMore = {},
                refreshEnabled = true,
                loadMoreEnabled = false,
                headerIndicator = {
                    SwipeRefreshHeaderIndicator(it)
                },
                footerIndicator = {
                    SwipeRefreshFooterIndicator(it)
                },
                headerScrollMode = NestedScrollMode.FixedContent,
                footerScrollMode = NestedScrollMode.Translate,
            ) {
                // 有 tab 时复用该 tab 的滚动状态，否则使用临时状态
                val listState = if (tab != null) {
                    // Scroll state is looked up by tab code, so the same tab keeps one state
                    // across pages and recompositions.
                    getScrollStateForTab(viewModel, tab.code)
                } else {
                    rememberLazyStaggeredGridState()
                }
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp),
                    userScrollEnabled = !viewModel.isFetching(),
                    verticalItemSpacing = 8.dp,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    itemsIndexed(templates) { index, template ->
                        Box(modifier = Modifier.fillMaxSize()) {
                            // The item gets its position in templates as well as both view models.
                            TemplateAllDialogItem(
                                item = template,
                                index = index,
                                viewModel = viewModel,
                                mutationViewModel = mutationViewModel,
                            )
                        }
                    }
                    // This row spans both columns, and the first matching branch wins. For
                    // example, isLoadingMore = true with hasMore = false still shows the spinner.
                    // hasMore = true with no load in progress shows the pull-up hint, and hasMore
                    // = false shows the end-of-list text.
                    item(span = StaggeredGridItemSpan.FullLine) {
                        if (isLoadingMore) {
                            LoadMoreFooter()
                        } else if (hasMore && templates.isNotEmpty()) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 16.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The hint text uses 0.7 alpha, while the end-of-list text uses
                                // 0.5 alpha.
                                Text(
                                    text = "上拉加载更多",
                                    color = Color.White.copy(alpha = 0.7f),
                                    fontSize = 12.sp,
                                )
                            }
                        } else if (!hasMore && templates.isNotEmpty()) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 16.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = "没有更多了",
                                    color = Color.White.copy(alpha = 0.5f),
                                    fontSize = 12.sp,
                                )
                            }
                        }
                    }
                    // A fixed 60dp full-width blank row follows the footer, so the grid can scroll
                    // 60dp past it.
                    item(span = StaggeredGridItemSpan.FullLine) {
                        Spacer(modifier = Modifier.height(60.dp))
                    }
                }
            }
        }
    }
}

/** 下拉刷新当前标签的模板，列表不在顶部时回到顶部（见 [TemplateRefresher]） */
private suspend fun refreshTabTemplates(
    viewModel: AIMagicViewModel,
    scope: CoroutineScope,
    pullRefreshState: UltraSwipeRefreshState,
    currentTabScrollState: LazyStaggeredGridState
) {
    // A TemplateRefresher is created and invoked in the same expression, and this function
    // suspends until that invocation returns.
    TemplateRefresher(viewModel, scope, pullRefreshState, currentTabScrollState)()
}

/** 正在加载更多时网格底部的加载指示 */
@Composable
private fun LoadMoreFooter() {
    // Uses the same full width, 16dp vertical padding and centering as the two text footers, with
    // a LoadingIndicator in place of the text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        LoadingIndicator()
    }
}
