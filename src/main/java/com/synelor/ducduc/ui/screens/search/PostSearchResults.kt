/*
 * Shows post search results as a two-column staggered grid with pull-to-refresh and paging, or an
 * empty state once loading ends with no posts. Two paths request the next page: an effect that
 * fires when the grid can no longer scroll forward, and a trailing grid item that calls onLoadMore
 * when composed. Both check hasMore and !isLoading first. Pulling down calls the view model's
 * pullRefresh, and isLoading drives the refresh indicator.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.PullRefreshIndicatorV2
import com.synelor.ducduc.ui.components.atoms.pullRefreshV2
import com.synelor.ducduc.ui.components.atoms.rememberPullRefreshStateV2
import com.synelor.ducduc.ui.screens.topics.PostFlowItem
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

@Composable
fun PostSearchResults(
    posts: List<PostModel>,
    isLoading: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    viewModel: SearchViewModel
) {
    val scope = rememberCoroutineScope()
    val refreshState = rememberPullRefreshStateV2(
        refreshing = isLoading,
        onRefresh = { viewModel.pullRefresh() }
    )

    val listState = rememberLazyStaggeredGridState()
    // Keyed on canScrollForward, so the check reruns only when that flag changes. Changes to
    // hasMore or isLoading alone do not rerun it.
    LaunchedEffect(listState.canScrollForward) {
        if (!listState.canScrollForward && hasMore && !isLoading) {
            onLoadMore()
        }
    }


    Box(Modifier.fillMaxSize().pullRefreshV2(refreshState), Alignment.TopStart) {
        // The empty state needs loading to have finished, so during a first load the grid stays
        // empty and only the refresh indicator shows.
        if (posts.isEmpty() && !isLoading) {
            EmptyContent()
        } else {
            LazyVerticalStaggeredGrid(
                modifier = Modifier.fillMaxSize().padding(horizontal = 4.dp),
                contentPadding = PaddingValues(horizontal = 12.dp),
                state = listState,
                columns = StaggeredGridCells.Fixed(2),
                verticalItemSpacing = 8.dp,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                itemsIndexed(posts) { _, post ->
                    PostFlowItem(post, post.elements?.firstOrNull(), viewModel)
                }
                if (hasMore && !isLoading) {
                    item {
                        // The Unit key runs this once each time the item enters composition, such
                        // as when it scrolls into view, and not on every recomposition.
                        LaunchedEffect(Unit) { // Trigger load when indicator appears
                            onLoadMore()
                        }
                        LoadingIndicator()
                    }
                }
                if (!hasMore && posts.isNotEmpty()){
                    item {
                        LoadingIndicator()
                    }
                }
            }
        }
        // Placed after the grid inside the Box so it draws on top. Its second color is the theme
        // color at 20% alpha.
        PullRefreshIndicatorV2(
            isLoading,
            refreshState,
            tabIndicatorDefaultColor,
            tabIndicatorDefaultColor.copy(0.2f),
            modifier = Modifier.align(Alignment.TopCenter))
    }
}
