/*
 * Shows topic search results as a paged, pull-to-refresh list and asks the caller for more pages
 * as the user nears the end. Loading and paging state come in from the caller. Refresh goes
 * straight to the view model, while each next-page request goes through onLoadMore. Both the
 * scroll-position effect and the footer item can trigger that request, and each one first checks
 * hasMore and isLoading.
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.PullRefreshIndicatorV2
import com.synelor.ducduc.ui.components.atoms.pullRefreshV2
import com.synelor.ducduc.ui.components.atoms.rememberPullRefreshStateV2
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.screens.topics.TopicInfoBar
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

@Composable
fun TopicSearchResults(
    topics: List<TopicModel>,
    isLoading: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    viewModel: SearchViewModel
) {
    val scope = rememberCoroutineScope()
    // The refresh state follows isLoading, so the spinner stays up for the whole load, and a pull
    // gesture calls viewModel.pullRefresh().
    val pullRefreshState = rememberPullRefreshStateV2(isLoading, { viewModel.pullRefresh() })
    val state = rememberLazyListState()

    // 监听滚动到底部的事件
    LaunchedEffect(state.canScrollForward) {
        // The effect restarts each time canScrollForward flips. It asks for a page only when the
        // list can no longer scroll down, more pages exist, and no load is already running.
        if (!state.canScrollForward && hasMore && !isLoading) {
            onLoadMore()
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .pullRefreshV2(pullRefreshState),
        contentAlignment = Alignment.TopStart
    ) {
        // The empty view appears only once loading has finished, so a first load with no topics
        // yet still shows the list and the refresh spinner.
        if (topics.isEmpty() && !isLoading) {
            EmptyContent()
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = state,
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp)
            ) {
                itemsIndexed(topics) { index, topic ->
                    val highlightName = topic.highlights?.takeIf { it.isNotEmpty() }?.get(0)?.name
                    Column(
                        modifier = Modifier.fillMaxWidth().height(68.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        TopicInfoBar(topic = topic, modifier = Modifier, highlights = highlightName)
                    }
                    // Dividers go only between rows, so 3 topics get dividers after index 0 and 1.
                    if (index < topics.size - 1) NormalDivider()
                }
                if (hasMore && !isLoading) {
                    item {
                        // With the Unit key, this runs once each time the footer enters
                        // composition. The footer is dropped while isLoading is true, so it fires
                        // again only after a load ends.
                        LaunchedEffect(Unit) {
                            onLoadMore()
                        }
                        LoadingIndicator()
                    }
                }
                if (!hasMore && topics.isNotEmpty()) {
                    item {
                    }
                }
            }
        }
        // It is drawn after the list, so it sits over it at top center, with a track in the same
        // colour at 20% alpha.
        PullRefreshIndicatorV2(isLoading,pullRefreshState,tabIndicatorDefaultColor,tabIndicatorDefaultColor.copy(alpha = 0.2f),Modifier.align(Alignment.TopCenter))
    }
}
