/*
 * Builds the template screen's artwork area: a full-size gray column holding a horizontal pager,
 * where each page takes its list and paging flags from TemplateViewModel. A page with items gets
 * pull-to-refresh around a two-column staggered grid of item cells, followed by a full-width
 * footer. A page with no items shows EmptyContent instead. TemplateTabPager is the composable
 * entry point and invokes the lambda that TemplateScreenColumnContent builds. A refresh runs
 * TemplateScreenRefresh in the caller's coroutine scope with the screen's tid.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.theme.commonGrayColor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * This function is not composable itself. It captures its arguments and returns a composable
 * lambda, which draws nothing until it is invoked inside composition. scrollStates is indexed by
 * page number, so it needs an entry for every page the pager state can show.
 */
fun TemplateScreenColumnContent(
    pagerState: PagerState,
    viewModel: TemplateViewModel,
    pullRefreshState: UltraSwipeRefreshState,
    coroutineScope: CoroutineScope,
    tid: String,
    scrollStates: List<LazyStaggeredGridState>,
    sharedViewModel: SharedViewModel,
    mutationViewModel: MutationViewModel,
    handleUserInfoClickCallback: (IPostModel, Int) -> Unit
): @Composable () -> Unit {
    return {
        Column(
            modifier = Modifier
                .background(commonGrayColor)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The number of pages comes from pagerState, and this lambda composes each page by its
            // index.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                val data = when (page) {
                    // Only page 0 has a data source. Page 1 and any later page get an empty list,
                    // so they fall through to EmptyContent below.
                    0 -> viewModel.hotestArtworks
                    1 -> emptyList()
                    else -> emptyList()
                }
                // The loading and has-more flags are chosen per page in the same way and are
                // passed only to the footer. Pages above 1 get false for both.
                val isLoadingMore = when (page) {
                    0 -> viewModel.isLoadingMoreHotest
                    1 -> viewModel.isLoadingMoreLatest
                    else -> false
                }
                val hasMore = when (page) {
                    0 -> viewModel.hasMoreHotest
                    1 -> viewModel.hasMoreLatest
                    else -> false
                }
                // Pull-to-refresh is reachable only while the page already has items, because the
                // empty branch renders no swipe container.
                if (data.isNotEmpty()) {
                    // Pull to refresh only; loading more is left to the grid footer
                    UltraSwipeRefresh(
                        state = pullRefreshState,
                        onRefresh = { coroutineScope.launch { TemplateScreenRefresh(pullRefreshState, viewModel, tid) } },
                        onLoadMore = { },
                        headerScrollMode = NestedScrollMode.FixedContent,
                        footerScrollMode = NestedScrollMode.Translate,
                        refreshEnabled = true,
                        headerIndicator = { },
                        footerIndicator = { },
                        content = {
                            LazyVerticalStaggeredGrid(
                                columns = StaggeredGridCells.Fixed(2),
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(horizontal = 4.dp, vertical = 0.dp),
                                state = scrollStates[page],
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                                verticalItemSpacing = 8.dp,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Each cell gets the whole list from TemplateScreenItemContent and
                                // then invokes the returned renderer with this grid item scope and
                                // the index. The renderer uses the index to find its entry in the
                                // list.
                                itemsIndexed(data) { index, artwork ->
                                    TemplateScreenItemContent(data, viewModel, sharedViewModel, coroutineScope, mutationViewModel, handleUserInfoClickCallback)(this, index)
                                }
                                
                                // The FullLine span makes the footer cross both columns and places
                                // it after the last artwork. For example, with 7 items it appears
                                // below the ends of both columns rather than inside one of them.
                                item(span = StaggeredGridItemSpan.FullLine) {
                                    TemplateScreenFooter(
                                        isLoadingMore = isLoadingMore,
                                        hasMore = hasMore,
                                        data = data
                                    )
                                }
                            }
                        }
                    )
                } else {
                    // This covers every page whose list is empty, including page 1 and any later
                    // page.
                    EmptyContent()
                }
            }
        }
    }
}

/**
 * 模板页的作品分页（热门 / 最新），内容见 [TemplateScreenColumnContent]。
 */
@Composable
internal fun TemplateTabPager(
    pagerState: PagerState,
    viewModel: TemplateViewModel,
    pullRefreshState: UltraSwipeRefreshState,
    coroutineScope: CoroutineScope,
    tid: String,
    scrollStates: List<LazyStaggeredGridState>,
    sharedViewModel: SharedViewModel,
    mutationViewModel: MutationViewModel,
    handleUserInfoClickCallback: (IPostModel, Int) -> Unit
) {
    // The trailing parentheses invoke the returned lambda right here, so its content composes at
    // this call site.
    TemplateScreenColumnContent(
        pagerState, viewModel, pullRefreshState, coroutineScope, tid, scrollStates,
        sharedViewModel, mutationViewModel, handleUserInfoClickCallback
    )()
}
