/*
 * Renders one topic as a full-width feed card: a TopicInfoBar header, the description if it is
 * non-empty, a nine-grid of the topic's elements if there are any, its hash tags if the list is
 * non-null and non-empty, then TopicSocialOperationBar and a BigDivider. A tap anywhere on the
 * card opens the topic detail through GlobalNavigator and then reports the click to the feed
 * reporter. The passed navController and viewModel go down to the grid and the tag list, but the
 * card's own tap uses GlobalHolder's shared controller. sharedViewModel defaults to a
 * Hilt-provided instance and is given to the header and the tag list.
 */
package com.synelor.ducduc.ui.screens.post.item.topic

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.BigDivider
import com.synelor.ducduc.ui.components.common.NormalListSpacer
import com.synelor.ducduc.ui.components.common.tag.HashTagList
import com.synelor.ducduc.ui.screens.post.item.DynamicNineGridScreen
import com.synelor.ducduc.ui.screens.post.item.PostItemType
import com.synelor.ducduc.ui.screens.post.item.SocialOperationStyle
import com.synelor.ducduc.ui.screens.topics.TopicInfoBar
import com.synelor.ducduc.ui.screens.topics.TopicItemType
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun TopicItemCell(
    topic: TopicModel,
    style: SocialOperationStyle = SocialOperationStyle.SpaceBetween,
    index: Int = 0,
    modifier: Modifier = Modifier,
    navController: NavController,
    onReachEnd: (() -> Unit)? = null,
    viewModel: BasePostViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
    showSpacer: Boolean = false,
) {
    val listState = rememberLazyListState()
    LaunchedEffect(listState, onReachEnd) {
        // Emits true once the last visible item is within four items of the end
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            val totalItems = layoutInfo.totalItemsCount
            val lastVisible = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisible >= totalItems - 4 && totalItems > 0 && listState.firstVisibleItemScrollOffset > 0
        }
            .distinctUntilChanged()
            .debounce(100)
            .collect {
                if (it) {
                    onReachEnd?.invoke()
                }
            }
    }

    // The source is remembered so it stays the same across recompositions, and because indication
    // is null the tap shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // Keying on topic rebuilds the lambda when the cell is bound to a different topic, so a tap
    // never opens or reports the topic from an earlier composition.
    val onTopicClick: () -> Unit = remember(topic) {
        {
            // Navigation uses the shared controller rather than the navController parameter, and
            // the "enter_topic" report runs after the navigate call.
            GlobalNavigator.navigateTopicDetailSafely(
                GlobalHolder.sharedNavController(),
                topic
            )
            ReportManager.feedReporter.reportFeedTopicClick(topic, "enter_topic")
        }
    }

    // The caller's modifier comes before fillMaxWidth and the click handler, so any padding it
    // adds lies outside the clickable area.
    val clickableModifier = modifier
        .fillMaxWidth()
        .combinedClickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onTopicClick
        )
    Column(
        modifier = clickableModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The leading spacer appears only when the caller asks for it, so the card has no top gap
        // by default.
        if (showSpacer) {
            NormalListSpacer()
        }

        TopicInfoBar(
            topic,
            sharedViewModel,
            TopicItemType.Recommend,
            Modifier.padding(horizontal = 12.dp)
        )

        // A null description and an empty one are both skipped here; the elvis fallback below only
        // satisfies the nullable type.
        if (topic.description?.isNotEmpty() == true) {
            Text(
                text = topic.description ?: "",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, top = 7.dp, end = 12.dp),
                color = textDefaultColor.copy(alpha = 1f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 24.sp,
                overflow = TextOverflow.Ellipsis
            )

        }

        if (topic.elements?.isNotEmpty() == true) {
            // The grid's top padding depends on what sits above it: 7dp under a description, which
            // keeps the same gap the description has under the header, or 12dp directly under the
            // header.
            DynamicNineGridScreen(
                navController = navController,
                viewModel = viewModel,
                gridElements = topic.elements,
                modifier = Modifier.padding(
                    start = 12.dp,
                    top = if (topic.description?.isNotEmpty() == true) 7.dp else 12.dp,
                    end = 12.dp
                ),
                postItemType = PostItemType.Topic
            )
        }
        // A null list and an empty list both render nothing, including the 10dp spacer, so no
        // stray gap is left above the social bar.
        if (topic.hashTags != null) {
            if (topic.hashTags.isNotEmpty()) {
                Spacer(
                    modifier = Modifier
                        .height(10.dp)
                )
                HashTagList(
                    topic.hashTags,
                    false,
                    navController,
                    sharedViewModel,
                    Modifier.padding(horizontal = 10.dp)
                )
            }
        }
        // The social bar and the divider are always drawn, whatever optional sections were
        // skipped, so each card ends with the same separator.
        TopicSocialOperationBar(
            topic,
            viewModel = viewModel,
        )
        BigDivider()
    }
}
