/*
 * Draws recommended feed items as a one-column staggered grid, then a footer and a bottom spacer.
 * Each item can show a post cell, a topic cell or both. Its visibility comes from the grid state
 * and is passed to the feed reporter as an exposure flag each time the item composes. Click and
 * like callbacks are built by handler functions and remembered by their inputs, so recomposition
 * reuses them.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.item.PostItemCell
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.screens.post.item.SocialOperationStyle
import com.synelor.ducduc.ui.screens.post.item.topic.TopicItemCell
import kotlinx.coroutines.CoroutineScope

@Composable
fun TopicAndCirclesListGrid(
    isFetching: Boolean,
    gridState: LazyStaggeredGridState,
    currentPosts: List<PostsRecommendItem>,
    scope: CoroutineScope,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    viewModel: TopicAndCircleListViewModel,
    isLoadingMore: Boolean,
    hasMore: Boolean,
    bottomPadding: Dp
) {

    // With one fixed column the grid lays out like a vertical list, and scrolling is turned off
    // while a fetch runs.
    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(1),
        modifier = Modifier.fillMaxSize(),
        state = gridState,
        verticalItemSpacing = 12.dp,
        horizontalArrangement = Arrangement.Start,
        userScrollEnabled = !isFetching
    ) {
        itemsIndexed(currentPosts) { index, postItem ->
            val isFirst = index == 0 && postItem.bannerContent == null
            // The derived state is recomputed when the grid state it reads changes, but readers
            // recompose only when the Boolean result flips.
            val isVisible = remember { derivedStateOf { isItemVisible(gridState, index) } }
            val isExposed = isVisible.value
            // An item carries either a post or a topic
            postItem.postContent?.let { postContent ->
                ReportManager.feedReporter.reportFeedPostExpose(index, postContent, isExposed)
                // Comments get a shared no-op handler, while clicks and likes get handlers bound
                // to this post.
                PostItemCell(
                    post = postContent,
                    style = SocialOperationStyle.SpaceEvenly,
                    index = index,
                    onPostClick = remember(scope, sharedViewModel, postContent, navController) {
                        postClickHandler(scope, sharedViewModel, postContent, navController)
                    },
                    onClickLike = remember(viewModel, postContent) { postLikeHandler(viewModel, postContent) },
                    onClickComment = remember { postNoopHandler },
                    navController = navController,
                    viewModel = viewModel,
                    type = PostShowType.TOPIC_AND_CIRCLE
                )
            }
            // Topics are reported with the same index and exposure flag as posts, before their
            // cell is drawn.
            postItem.topicContent?.let { topicContent ->
                ReportManager.feedReporter.reportFeedTopicExpose(index, topicContent, isExposed)
                TopicItemCell(
                    topic = topicContent,
                    navController = navController,
                    viewModel = viewModel,
                )
            }
        }

        // The footer sits after every feed item and gets the loading, more-pages and item-list
        // state.
        item {
            ListFooterItem(
                isLoadingMore = isLoadingMore,
                hasMore = hasMore,
                currentPosts = currentPosts
            )
        }
        item {
            // The spacer adds 16dp to the caller's bottom padding, so a padding of 56dp leaves
            // 72dp below the footer.
            Spacer(modifier = Modifier.height(16.dp + bottomPadding))
        }
    }
}
