/*
 * Renders one page of the circle detail pager. It picks the post list and its loading and has-more
 * flags from the view model by page index. A page with no posts that is not loading shows an empty
 * state, whose refresh calls the view model directly. Any other page shows its posts in a
 * pull-to-refresh, single-column staggered grid that ends in a footer. All pages share one refresh
 * state, while each page takes its scroll position from scrollStates by index, and pulling to
 * refresh launches refreshCurrentTab in the given scope.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.track.reportShowPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.ClassicRefreshIndicator
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.item.PostItemCell
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the dependencies every page needs, so the pager can call one instance as its page content;
 * scrollStates must have an entry for each page index that reaches the grid, since it is read as
 * scrollStates[page].
 */
@OptIn(ExperimentalFoundationApi::class)
internal class CircleDetailPageContent(
    private val viewModel: CircleDetailViewModel,
    private val circle: CircleModel,
    private val scope: CoroutineScope,
    private val pullRefreshState: UltraSwipeRefreshState,
    private val scrollStates: List<LazyStaggeredGridState>,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(
        pagerScope: PagerScope,
        page: Int,
    ) {
        // Pages 0, 1 and 2 map to all, hot and featured posts. Any other index gets an empty list
        // and false flags, so it always ends up in the empty-state branch below.
        val list = when (page) {
            0 -> viewModel.allPosts
            1 -> viewModel.hotPosts
            2 -> viewModel.featurePosts
            else -> emptyList()
        }
        val isLoadingMore = when (page) {
            0 -> viewModel.isLoadingMoreAllPosts
            1 -> viewModel.isLoadingMoreHotPosts
            2 -> viewModel.isLoadingMoreFeaturePosts
            else -> false
        }
        val hasMore = when (page) {
            0 -> viewModel.hasMoreAllPosts
            1 -> viewModel.hasMoreHotPosts
            2 -> viewModel.hasMoreFeaturePosts
            else -> false
        }

        // A page that is still loading but has no posts yet skips the empty state and shows the
        // grid with only its footer.
        if (list.isEmpty() && !isLoadingMore) {
            EmptyContent(onRefresh = { viewModel.refresh(circle, scope) })
        } else {
            UltraSwipeRefresh(
                pullRefreshState,
                { reloadAction() },
                {},
                headerScrollMode = NestedScrollMode.FixedContent,
                footerScrollMode = NestedScrollMode.Translate,
                refreshEnabled = true,
                headerIndicator = { ClassicRefreshIndicator(it) },
                footerIndicator = {},
            ) {
                // With one fixed column, each post takes the full width. Scrolling is switched off
                // while the view model reports a fetch in progress.
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(1),
                    modifier = Modifier.fillMaxSize(),
                    state = scrollStates[page],
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    verticalItemSpacing = 8.dp,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    userScrollEnabled = !viewModel.isFetching(),
                ) {
                    if (page == 0 || page == 1 || page == 2) {
                        // Runs each time the grid's item block is evaluated, before the post items
                        // are declared.
                        GlobalNavigator.resetSceneToShowPostElement()
                        // Keying by post uid keeps each item's state with its post when the list
                        // changes. Compose lazy layouts reject two items with the same key, so
                        // uids must be unique within a page.
                        itemsIndexed(
                            items = list,
                            key = { _, post -> post.uid },
                        ) { index, post ->
                            LaunchedEffect(post.uid) {
                                // Keyed on uid, this reports once each time the item enters
                                // composition, so a post scrolled out of view and back in is
                                // reported again.
                                reportShowPost("profile_page", post.uid)
                            }
                            // Handlers are built fresh for each item. Comments go through the
                            // shared view model and the nav controller, while likes and shares go
                            // through this page's view model.
                            PostItemCell(
                                post = post,
                                index = index,
                                onClickComment = PostClickHandler(sharedViewModel, post, scope, navController),
                                onClickLike = LikeStateHandler(viewModel, post),
                                onClickShare = SharePostHandler(viewModel),
                                navController = navController,
                                viewModel = viewModel,
                                type = PostShowType.CIRCLE_DETAIL,
                            )
                        }
                    }
                    // Always added after the posts and spans the full line, so the footer shows
                    // even when the list is empty but still loading.
                    item(
                        span = StaggeredGridItemSpan.FullLine
                    ) {
                        PostListFooter(isLoadingMore, hasMore, list)
                    }
                }
            }
        }
    }

    /**
     * The refresh coroutine runs in the passed scope rather than a composition-bound effect, and
     * refreshCurrentTab receives the same pull-refresh state that all pages share.
     */
    private fun reloadAction() {
        scope.launch {
            refreshCurrentTab(pullRefreshState, viewModel, circle)
        }
    }

}
