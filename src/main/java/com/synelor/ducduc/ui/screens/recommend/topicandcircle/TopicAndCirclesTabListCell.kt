/*
 * Renders a horizontal strip that starts with an optional pinned topic, follows it with circles,
 * and can end with a "more" entry, with an optional header row above it. The selected index and an
 * optional shared scroll state are held in a view model scoped to the activity, so every cell in
 * that activity reads the same selection. When sharing is on, those cells also share one scroll
 * position. Tapping an entry starts a background post load and opens the list screen at that
 * entry's position. If a pager is supplied, it is scrolled to the same position, so pager pages
 * and strip positions must line up one to one.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.TopicsAndCirclesContent
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.horizontalPriorityConnection
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Composable
fun TopicAndCirclesTabListCell(
    topicsAndCirclesContent: TopicsAndCirclesContent,
    showHeader: Boolean = true,
    canShowSelectIndicator: Boolean = false,
    modifier: Modifier = Modifier,
    useSharedListState: Boolean = true,
    showMoreItem: Boolean = false,
    onClickMore: () -> Unit = {},
    pagerState: PagerState? = null,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    recommendViewModel: RecommendViewModel? = null
) {
    val activity = LocalActivity.current as ComponentActivity
    // This view model is scoped to the activity rather than to the navigation entry, so cells on
    // different screens get the same instance and share selection and scroll state.
    val topicAndCircleListViewModel: TopicAndCircleListViewModel = hiltViewModel(activity)

    // This runs on every recomposition, so the view model always holds the latest content before
    // the list reads the selected index from it.
    topicAndCircleListViewModel.updateTopicsAndCirclesContent(topicsAndCirclesContent)
    val scope = rememberCoroutineScope()
    // With sharing on, the first cell to compose creates a list state and registers it. Later
    // cells reuse the registered state, so all shared strips scroll together.
    val sharedTopicCirclesListState =
        if (useSharedListState) topicAndCircleListViewModel.sharedTopicCirclesListState ?: rememberLazyListState().also {
            topicAndCircleListViewModel.setSharedScrollState(it)
        } else {
            // With sharing off, this cell keeps its own scroll position and does not touch the
            // view model's state.
            rememberLazyListState()
        }

    Column(
        modifier = modifier.padding(horizontal = 12.dp)
    ) {
        if (showHeader) {
            Row(
                modifier = Modifier
                    .height(50.dp)
                    .fillMaxWidth()
                    .nestedScroll(horizontalPriorityConnection),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "梗和圈子",
                    color = textMainColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                // The weighted spacer takes the leftover width and pushes the "more" control to
                // the right edge.
                Spacer(modifier = Modifier.weight(1f))
                Row(
                    modifier = Modifier.noEffectClickable(onClick = { onClickMore() }),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "更多",
                        color = textMainColor.copy(alpha = 0.5f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Image(
                        painter = painterResource(R.drawable.ic_arrow_right),
                        contentDescription = null,
                        modifier = Modifier
                            .width(4.dp)
                            .height(8.dp),
                        contentScale = ContentScale.FillBounds
                    )
                }
            }
        } else {
            // Without a header, a fixed 30dp gap replaces the 50dp header row above the strip.
            Spacer(Modifier.height(30.dp))
        }
        LazyRow(
            modifier = Modifier,
            state = sharedTopicCirclesListState,
            contentPadding = PaddingValues(end = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Circles are placed after the top topic, if there is one
            var topicOffset = 0
            if (topicsAndCirclesContent.topTopic != null) {
                // The topic takes position 0, so every circle's position is shifted by this
                // offset.
                topicOffset = 1
                val topTopic = topicsAndCirclesContent.topTopic!!
                item {
                    // The topic counts as selected only when the view model's selected index is 0.
                    val isSelect = topicAndCircleListViewModel.topicCirclesListSelectIndex == 0
                    TopicAndCirclesTabItem(topTopic = topTopic, canShowSelectIndicator = canShowSelectIndicator, isSelected = isSelect, isTopic = true , onClickListener = {

                        val topicPair = Pair("topic", topTopic.topic?.uid ?: "")
                        GlobalScope.launch {
                            // This loads posts keyed by the topic uid. The key falls back to an
                            // empty string when the topic or its uid is null.
                            topicAndCircleListViewModel.loadPosts(
                                topicPair,
                                true
                            )
                        }

                        topicAndCircleListViewModel.showTopicAndCirclesListScreen(
                            topicsAndCirclesContent,
                            0,
                            startPageTitle =  "梗话题",
                            recommendViewModel = recommendViewModel
                        )
                        if (pagerState != null) {
                            // The pager goes to page 0, which matches the topic's slot in the
                            // strip.
                            scope.launch {
                                pagerState.animateScrollToPage(0)
                            }
                        }

                    })
                }
            }
            // When circles is null or empty the size is 0. In that case no circle items are built,
            // and the non-null assertions below never run.
            val size = if (topicsAndCirclesContent.circles.isNullOrEmpty()) 0 else topicsAndCirclesContent.circles!!.size
            // This logs the circle count each time the lazy content block is evaluated.
            Log.e("TopicAndCirclesItemCell", "circlesCount: $size")
            items(size){ circleIndex ->
                val circleResponse = topicsAndCirclesContent.circles!![circleIndex]
                // This gives the circle's position across the whole strip. For example, with a top
                // topic, circle 2 becomes index 3; without one, it stays 2. That index drives
                // selection, the list screen's start position and the pager page.
                val index = topicOffset + circleIndex
                if (circleIndex == 0) {
                    // Whenever the first circle composes, its circle is written into the shared
                    // view model, replacing any earlier value.
                    sharedViewModel.testAppCircleBubble = circleResponse.circle
                }
                // Only one entry matches the selected index, because the topic and the circles
                // never share an index.
                val isSelect = topicAndCircleListViewModel.topicCirclesListSelectIndex == index
                TopicAndCirclesTabItem(circleResponse = circleResponse, canShowSelectIndicator = canShowSelectIndicator, isSelected = isSelect, onClickListener = {

                    val circlePair = Pair("circle", circleResponse.circle?.uid ?: "")
                    GlobalScope.launch {
                        // This works like the topic branch, but keyed as a circle by its uid, with
                        // an empty string when the uid is missing.
                        topicAndCircleListViewModel.loadPosts(
                            circlePair,
                            true
                        )
                    }

                    topicAndCircleListViewModel.showTopicAndCirclesListScreen(
                        topicsAndCirclesContent,
                        index,
                        startPageTitle = circleResponse.circle?.name ?: "" ,
                        recommendViewModel = recommendViewModel
                    )
                    if (pagerState != null) {
                        scope.launch {

                            // The pager scrolls to the same combined index, so page 0 belongs to
                            // the topic when one exists.
                            pagerState.animateScrollToPage(index)
                        }
                    }

                })
            }

            // The trailing item calls the same onClickMore callback as the header's "more"
            // control, so both open the same destination.
            if (showMoreItem) {
                item {
                    TopicAndCirclesMoreItem(onClickListener = onClickMore)
                }
            }

        }

    }
}
