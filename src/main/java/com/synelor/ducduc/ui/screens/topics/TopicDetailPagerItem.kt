/*
 * Renders a two-page horizontal pager of posts from the view model, with each page laid out as a
 * two-column staggered grid. Page 0 shows hottest posts and page 1 shows latest posts. Each post
 * gets a height from the aspect ratio of its first element, and is placed in whichever column is
 * currently shorter. A page with no posts shows an empty placeholder instead.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.network.response.TopicPostElement
import com.synelor.ducduc.ui.components.EmptyContent

internal class TopicDetailPagerItem(private val pagerState: PagerState, private val viewModel: TopicDetailViewModel) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        WrapContentHorizontalPager(pagerState, modifier = Modifier.fillMaxWidth(),) { page ->
            val postList = when (page) {
                0 -> viewModel.hottestPosts
                1 -> viewModel.latestPosts
                else -> emptyList()
            }

            if (postList.isNotEmpty()) {
                val screenWidth = LocalConfiguration.current.screenWidthDp
                // Integer arithmetic on dp values: a 390dp-wide screen gives (390 - 30) / 2 = 180
                // for each column's item width.
                val itemWidth = (screenWidth - 30) / 2
                // The column split is cached per post list, so it is rebuilt only when the list
                // instance changes, not on every recomposition.
                val (column1Items, column2Items) = remember(postList) {
                    val col1: MutableList<Pair<TopicPostElement, Dp>> = mutableListOf()
                    val col2: MutableList<Pair<TopicPostElement, Dp>> = mutableListOf()
                    var col1Height = 0f
                    var col2Height = 0f
                    // Posts are visited in list order, so each column keeps the relative order of
                    // the source list.
                    postList.forEach { post ->
                        val firstElement = post.content.elements?.firstOrNull()
                        //  旨在缩小高宽比
                        val aspectRatio = firstElement?.run {
                            (imageShape.width.toFloat() / imageShape.height).coerceAtLeast(0.75f)
                        } ?: 1f
                        // The aspect ratio is floored at 0.75, so height never exceeds itemWidth /
                        // 0.75. With a width of 180, a 1200x800 image gives 120dp, and a 600x1200
                        // image gives 0.5, clamped to 0.75, for 240dp. A post with no elements is
                        // treated as square.
                        val contentHeight = (itemWidth / aspectRatio).dp
                        // Greedy balancing with ties going to column 1. With heights 120, 240 and
                        // 120, the posts land in column 1, column 2, column 1, ending at 240 and
                        // 240.
                        if (col1Height <= col2Height) {
                            col1.add(post to contentHeight)
                            col1Height += contentHeight.value
                        } else {
                            col2.add(post to contentHeight)
                            col2Height += contentHeight.value
                        }
                    }
                    col1 to col2
                }

                // Two equally weighted columns share the row, and top alignment lets them end at
                // different heights.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal  = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Every item gets the shared column width and the height computed for it
                        // above.
                        column1Items.forEach { (post, height) ->
                            PostFlowItem(
                                post = post.content,
                                element = post.content.elements?.firstOrNull(),
                                width = itemWidth.dp,
                                height = height,
                                postViewModel = viewModel
                            )
                        }
                    }
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        column2Items.forEach { (post, height) ->
                            PostFlowItem(
                                post = post.content,
                                element = post.content.elements?.firstOrNull(),
                                width = itemWidth.dp,
                                height = height,
                                postViewModel = viewModel
                            )
                        }
                    }
                }
            } else {
                // Shown for an empty hottest or latest list, as well as for any page beyond the
                // first two.
                EmptyContent()
            }
        }
    }
}
