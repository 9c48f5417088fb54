/*
 * Shows a three-column grid of either local media files or the user's creations, chosen by the
 * view model's selected tab, inside a pull-to-refresh container. Each tab has its own lazy grid
 * state. An effect watches the active tab's layout and the view model's per-tab loading and
 * has-more flags, and launches that tab's load call with the shared filter media type once the
 * user nears the end. Pull-to-refresh calls refreshTab for the current tab. The footer indicator
 * is driven by the isLoading and hasMore parameters.
 */
package com.synelor.ducduc.ui.dialog.imageselect.base

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.dialog.imageselect.ImageSelectViewModel
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * page picks which grid state the grid renders with, while the load-more effect picks its grid
 * state by the view model's selected tab index.
 */
@Composable
fun ImageSelectMediaPanel(
    viewModel: ImageSelectViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    hasMore: Boolean,
    isLoading: Boolean,
    page: Int,
    modifier: Modifier
) {
    // One state per tab, so each grid keeps its own scroll position: index 0 is the local media
    // grid and 1 is the creation grid.
    val imageGridState = rememberLazyGridState()
    val creationGridState = rememberLazyGridState()
    val refreshState = rememberUltraSwipeRefreshState()

    // imageScope runs refresh work and scrollScope runs page loads; both belong to this
    // composition and are cancelled when the panel leaves it.
    val imageScope = rememberCoroutineScope()

    // Remembered once, so the list keeps referring to the same two remembered grid states across
    // recompositions.
    val gridStates = remember { listOf(imageGridState, creationGridState) }
    val scrollScope = rememberCoroutineScope()
    val context = LocalContext.current

    // 监听列表滑动，当滑动到底部时加载更多
    LaunchedEffect(viewModel.selectedTabIndex) {
        // The effect restarts whenever the selected tab changes, cancelling the previous observer
        // and picking up the new tab's grid state.
        val currentGridState = gridStates[viewModel.selectedTabIndex]
        // snapshotFlow re-runs this block whenever the layout info or view model values it reads
        // change.
        snapshotFlow {
            val lastVisibleItem = currentGridState.layoutInfo.visibleItemsInfo.lastOrNull()

            val isAtBottom =
                if (currentGridState.firstVisibleItemScrollOffset > 0 && lastVisibleItem != null) {
                    val lastItemIndex = lastVisibleItem.index;
                    // Threshold of five items: with 30 items in total, a last visible index of 25
                    // counts as at the bottom and 24 does not.
                    lastItemIndex >= currentGridState.layoutInfo.totalItemsCount - 5
                } else {
                    false
                }


            // These flags are read from the view model per tab, not from the isLoading and hasMore
            // parameters; any tab index other than 0 or 1 yields false and never loads.
            val isLoadingMore = when (viewModel.selectedTabIndex) {
                0 -> viewModel.isLoadingMoreImages
                1 -> viewModel.isLoadingMorePosts
                else -> false
            }
            val hasMore = when (viewModel.selectedTabIndex) {
                0 -> viewModel.hasMoreImages
                1 -> viewModel.hasMorePosts
                else -> false
            }

            // Because of distinctUntilChanged, collect only sees changed triples, so a load starts
            // once when all three conditions turn favourable rather than on every scroll frame.
            Triple(isLoadingMore, hasMore, isAtBottom)
        }
            .distinctUntilChanged()
            .collect { (isLoadingMore, hasMore, isAtBottom) ->
                if (!isLoadingMore && hasMore && isAtBottom) {
                    scrollScope.launch {
                        when (viewModel.selectedTabIndex) {
                            0 -> viewModel.loadLocalMediaFileData(
                                context,
                                false,
                                sharedViewModel.fliterMediaType
                            )

                            1 -> viewModel.loadMyCreationData(
                                false,
                                sharedViewModel.fliterMediaType
                            )
                        }
                    }
                }
            }
    }


    UltraSwipeRefresh(
        state = refreshState,
        onRefresh = {
            imageScope.launch {
                // The indicator is switched on before refreshTab and back off only after it
                // returns.
                refreshState.isRefreshing = true;
                viewModel.refreshTab(context, viewModel.selectedTabIndex, sharedViewModel.fliterMediaType)
                refreshState.isRefreshing = false;
            }
        },
        onLoadMore = {},
        headerScrollMode = NestedScrollMode.FixedContent,
        footerScrollMode = NestedScrollMode.Translate,
        refreshEnabled = true,
        headerIndicator = {},
        footerIndicator = {},
        content = {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = modifier,
                state = gridStates[page],
                contentPadding = PaddingValues(
                    start = 10.dp,
                    end = 10.dp,
                    top = 0.dp,
                    bottom = 0.dp
                ),
                userScrollEnabled = !viewModel.isFetching(),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalArrangement = Arrangement.spacedBy(6.5.dp)

            ) {

                // 内容项
                // 本地图片内容项
                if (viewModel.selectedTabIndex == 0) {
                    // Keys combine the position and the file, so a different image at an index
                    // gets a fresh cell, and a file listed twice still gets unique keys.
                    itemsIndexed(items = viewModel.images, key = { index, item -> "image_${index}_${item.fileUri}" }) { _, item ->
                        ImageSelectMediaFileItem(
                            selectModel = SelectImageModel(
                                item.thumbPath,
                                item.type,
                                item.fileUri,
                                item.thumbPath,
                                null,
                                false,
                            )
                        )
                    }
                } else {
                    // 我的创作内容项
                    itemsIndexed(
                        items = viewModel.posts,
                        key = { index, item -> item.uid ?: "post_$index" }) { _, item ->
                        ImageSelectMediaFileItem(
                            selectModel = SelectImageModel(
                                item.assetId ?: "",
                                item.type,
                                null,
                                item.contentUrl,
                                item,
                                item.isAI,
                                false,
                            )
                        )
                    }
                }


                // 加载更多指示器
                item(
                    span = { GridItemSpan(maxLineSpan) }
                ) {
                    // Spans every column; isLoading takes precedence over the no-more indicator.
                    when {
                        isLoading -> LoadingIndicator()
                        // Shown only when the current tab's list is non-empty, so an empty tab
                        // shows neither indicator.
                        !hasMore && (if (viewModel.selectedTabIndex == 0) viewModel.images else viewModel.posts).isNotEmpty() -> NoMoreDataIndicator()
                    }
                }
            }
        },
    )
}
