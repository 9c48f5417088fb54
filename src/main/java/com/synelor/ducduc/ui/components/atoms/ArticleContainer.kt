/*
 * Lays out a feed of cards in two staggered columns with pull-to-refresh, or an empty view in
 * their place. The caller owns the grid state and supplies the items; this code only chooses the
 * branch and appends a loading footer. extraContent stays above either branch, so a header remains
 * visible even when the list is empty.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState

/**
 * A two-column staggered list of cards with pull-to-refresh ([onRefresh]), a loading footer
 * while [isLoading], and the empty view (retrying with [emptyRefresh]) once loading ends with
 * nothing to show. [extraContent] sits above the list.
 */
@Composable
fun ArticleContainer(
    modifier: Modifier = Modifier,
    paddingV: Dp = 0.dp,
    paddingH: Dp = 0.dp,
    isLoading: Boolean,
    containerState: LazyStaggeredGridState,
    isEmpty: Boolean,
    extraContent: (@Composable () -> Unit)? = null,
    onRefresh: () -> Unit,
    emptyRefresh: () -> Unit,
    content: LazyStaggeredGridScope.() -> Unit,
) {
    Column(modifier = modifier) {
        extraContent?.invoke()
        // The empty view needs both isEmpty and not loading, so during a first load with no items
        // the grid still shows, holding only the spinner footer.
        if (isEmpty && !isLoading) {
            Box(modifier = Modifier.fillMaxSize()) {
                EmptyContent(onRefresh = emptyRefresh)
            }
        } else {
            // The refresh state is created here, not passed in, and load-more is off, so this
            // wrapper never starts paging itself.
            UltraSwipeRefresh(
                state = rememberUltraSwipeRefreshState(),
                onRefresh = onRefresh,
                headerScrollMode = NestedScrollMode.FixedContent,
                loadMoreEnabled = false,
            ) {
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    state = containerState,
                    contentPadding = PaddingValues(horizontal = paddingH, vertical = paddingV),
                    verticalItemSpacing = paddingV / 2,
                    horizontalArrangement = Arrangement.spacedBy(paddingH / 2),
                ) {
                    content()
                    // The footer is added after the caller's items and spans both columns, so it
                    // sits below the last row.
                    if (isLoading) {
                        item(span = StaggeredGridItemSpan.FullLine) {
                            LoadingIndicator()
                        }
                    }
                }
            }
        }
    }
}
