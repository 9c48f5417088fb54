/*
 * Draws the recommend feed as a single-column staggered grid of entries that can each hold a post,
 * a topic and a banner, followed by a loading or end-of-list footer and a bottom spacer. The
 * scroll state comes from the view model for the current tab, and user scrolling is switched off
 * while the view model reports a fetch in progress. Each post and topic cell reports an exposure
 * with its index and a visibility flag derived from the grid state. Click handling for posts goes
 * through the scope's postClickHandler.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.synelor.ducduc.network.response.PostsRecommendItem
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator
import com.synelor.ducduc.ui.components.banner.ImageBanner
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostItemCell
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.screens.post.item.SocialOperationStyle
import com.synelor.ducduc.ui.screens.post.item.topic.TopicItemCell

import kotlinx.coroutines.CoroutineScope

@Composable
fun RecommendScreenContent(
    currentTab: RecommendTabItem?,
    viewModel: RecommendViewModel,
    currentPosts: List<PostsRecommendItem>,
    scope: CoroutineScope,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    isLoading: Boolean,
    hasMore: Boolean,
    handleClickFollowUser: (IPostModel) -> Unit,
) {
    // The view model supplies a state keyed by the tab's value; with no current tab, a state
    // remembered in this composition is used instead.
    val listState = currentTab?.let { viewModel.getScrollStateForTab(it.value) }
        ?: rememberLazyStaggeredGridState()
    LazyVerticalStaggeredGrid(
        columns = StaggeredGridCells.Fixed(1),
        modifier = Modifier.fillMaxSize(),
        state = listState,
        verticalItemSpacing = 12.dp,
        horizontalArrangement = Arrangement.Start,
        userScrollEnabled = !viewModel.isFetching()
    ) {
        // The visibility flag is remembered without keys, so each item slot builds its derived
        // state once, and it recomputes only when the grid state it reads changes.
        itemsIndexed(
            items = currentPosts
        ) { index, item ->
            val isVisible by remember { derivedStateOf(ItemVisibilityCheck(listState, index)) }
            if (item.postContent != null) {
                // Exposure is reported on each recomposition of this cell, passing the current
                // visibility flag.
                item.postContent?.let { post ->
                    ReportManager.feedReporter.reportFeedPostExpose(index, post, isVisible)
                    PostItemCell(
                        post = post,
                        style = SocialOperationStyle.SpaceEvenly,
                        index = index,
                        onPostClick = remember(scope, sharedViewModel, navController, post) {
                            // Keyed on all four inputs, so a new click lambda is built only when
                            // one of them changes.
                            scope.postClickHandler(
                                sharedViewModel,
                                navController,
                                post
                            )
                        },
                        navController = navController,
                        viewModel = viewModel,
                        type = PostShowType.RECOMMEND
                    )
                }
            }
            // One entry can carry several kinds of content, and each non-null one is drawn in the
            // order post, topic, banner.
            if (item.topicContent != null) {
                item.topicContent?.let { topic ->
                    ReportManager.feedReporter.reportFeedTopicExpose(index, topic, isVisible)
                    TopicItemCell(
                        topic = topic,
                        viewModel = viewModel,
                        navController = navController,
                    )
                }
            }
            if (item.bannerContent != null) {
                // A null or empty banner list draws nothing.
                item.bannerContent?.banners?.takeIf { it.isNotEmpty() }?.let {
                    ImageBanner(it)
                }
            }
        }
        // With loading false, hasMore false and an empty list, the footer stays blank, so an empty
        // feed shows no end marker.
        item {
            if (isLoading) {
                LoadingIndicator()
            } else if (!hasMore && currentPosts.isNotEmpty()) {
                NoMoreDataIndicator()
            }
        }
        // Adds 144 dp of blank space after the footer.
        item {
            Spacer(modifier = Modifier.height(144.dp))
        }
    }
}
