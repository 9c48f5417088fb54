/*
 * Renders circle search results as a paged list with pull-to-refresh. The caller owns the data:
 * circles, isLoading and hasMore come in as parameters, onLoadMore asks for the next page, and a
 * pull gesture calls the view model's pullRefresh. Paging starts in two ways: the end-of-list
 * effect, and a trailing loading row that fires when it is composed. Both only fire when hasMore
 * is true and isLoading is false.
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

import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.PullRefreshIndicatorV2
import com.synelor.ducduc.ui.components.atoms.pullRefreshV2
import com.synelor.ducduc.ui.components.atoms.rememberPullRefreshStateV2
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.screens.community.square.CircleInfoBar
import com.synelor.ducduc.ui.screens.community.square.CircleItemType
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

@Composable
fun CircleSearchResults(circles: List<CircleModel>,
    isLoading: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    viewModel: SearchViewModel) {
    val scope = rememberCoroutineScope()
    // The indicator's refreshing state mirrors isLoading, so it also shows while a further page
    // loads, not only after a pull.
    val pullRefreshState = rememberPullRefreshStateV2(refreshing = isLoading, onRefresh = viewModel::pullRefresh)

    val listSate = rememberLazyListState()

    // Load the next page once the list reaches its end
    LaunchedEffect(listSate.canScrollForward) {
        // The effect restarts only when canScrollForward changes, and it reads hasMore and
        // isLoading at that moment; a list too short to scroll fires it on first composition.
        if (!listSate.canScrollForward && hasMore && !isLoading) {
            onLoadMore()
        }
    }

    Box(modifier = Modifier.fillMaxSize().pullRefreshV2(pullRefreshState), contentAlignment = Alignment.TopStart) {
        // While the first page loads, the empty list stays in place of the empty state, so only
        // the refresh indicator shows.
        if (circles.isEmpty() && !isLoading) {
            EmptyContent()
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize(), state = listSate
                 ,contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp)
            ) {
                itemsIndexed(circles) { index, item ->
                    Column(modifier = Modifier.fillMaxWidth().height(60.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start) {
                        CircleInfoBar(item,
                            CircleItemType.CircleSearch,
                            highlights = item.highlights?.takeIf { it.isNotEmpty() }?.get(0)?.name)
                    }

                    // Dividers go only between rows: with 3 circles, rows 0 and 1 get one and row
                    // 2 does not.
                    if (index < circles.size - 1) {
                        NormalDivider()
                    }
                }

                if (hasMore && !isLoading) {
                    item {
                        // Runs each time this row enters composition; the row leaves once
                        // isLoading turns true, so each later return requests one more page.
                        LaunchedEffect(Unit) { onLoadMore() }
                        LoadingIndicator()
                    }
                }

                if (!hasMore && circles.isNotEmpty()) {
                    item(content = circleSearchResultsNoMoreIndicator)
                }
            }
        }

        // Declared after the list so it draws on top, centred at the top of the box.
        PullRefreshIndicatorV2(
            refreshing = isLoading,
            state = pullRefreshState,
            contentColor = tabIndicatorDefaultColor,
            backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
            modifier = Modifier.align(Alignment.TopCenter))
    }
}
