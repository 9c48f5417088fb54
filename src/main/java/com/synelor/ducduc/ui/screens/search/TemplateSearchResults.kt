/*
 * Shows template search results as a pull-to-refresh, paged list, with the templates and the
 * isLoading and hasMore flags supplied by the caller. Next pages are requested through onLoadMore,
 * and a pull gesture calls viewModel.pullRefresh(). Two places request the next page: an effect
 * that runs when the list can no longer scroll forward, and the trailing indicator item when it is
 * composed. Both check that hasMore is true and isLoading is false.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.PullRefreshIndicatorV2
import com.synelor.ducduc.ui.components.atoms.pullRefreshV2
import com.synelor.ducduc.ui.components.atoms.rememberPullRefreshStateV2
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.screens.template.TemplateInfoCell
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

@Composable
fun TemplateSearchResults(
    templates: List<Template>,
    isLoading: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    viewModel: SearchViewModel
) {
    val coroutineScope = rememberCoroutineScope()

    // Refreshing follows isLoading, so the spinner shows during any load, including next-page
    // loads, not only after a pull.
    val pullRefreshState = rememberPullRefreshStateV2(
        refreshing = isLoading,
        onRefresh = {
            viewModel.pullRefresh()
        }
    )
    val scrollState = rememberLazyListState()
    
    // 检测是否需要加载更多
    LaunchedEffect(scrollState.canScrollForward) {
        // The effect is keyed only on canScrollForward, so it reruns only when that flag flips. It
        // reads hasMore and isLoading at that moment and does not rerun if they change while the
        // flag stays false.
        if (!scrollState.canScrollForward && hasMore && !isLoading) {
            onLoadMore()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .pullRefreshV2(pullRefreshState),
        contentAlignment = Alignment.TopStart
    ) {
        // The empty view appears only when nothing is loading. During a first load with no data,
        // an empty list is shown under the spinner.
        if (templates.isEmpty() && !isLoading) {
            EmptyContent()
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = scrollState,
                contentPadding = PaddingValues(
                    start = 16.dp, end = 16.dp, bottom = 16.dp
                )
            ) {
                items(
                    count = templates.size,
                ) { index ->
                    val item = templates[index]
                    // Uses the name of the first highlight, or null when highlights is null or
                    // empty. For highlights [a, b], the cell gets a.name.
                    val highlight = if (item.highlights != null){
                        if (item.highlights!!.size > 0) {
                            item.highlights!![0].name
                        }else{
                            null
                        }
                    } else {
                        null
                    }

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(68.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        TemplateInfoCell(template = item, highLightText = highlight)
                    }
                    // Puts dividers only between rows. With 3 templates, dividers follow indexes 0
                    // and 1.
                    if(index < templates.size - 1){
                        NormalDivider()
                    }
                }
                
                // 加载更多指示器
                if (hasMore && !isLoading) {
                    item {
                        // This runs each time the item enters composition. The item is dropped
                        // while isLoading is true, so if it is still visible after a page loads
                        // and hasMore holds, it fires again.
                        LaunchedEffect(Unit) {
                            onLoadMore()
                        }
                        LoadingIndicator()
                    }
                }
                
                // 没有更多数据提示
                if (!hasMore && templates.isNotEmpty()) {
                    item {
                    }
                }
            }
        }

        // It is declared last in the Box, so it draws above the list at the top centre.
        PullRefreshIndicatorV2(
            refreshing = isLoading,
            state = pullRefreshState,
            contentColor = tabIndicatorDefaultColor,
            backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}
