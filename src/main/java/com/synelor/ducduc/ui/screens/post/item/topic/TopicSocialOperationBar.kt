/*
 * Draws a row of three topic actions (collect, post count, share) inside a horizontally padded
 * box, and each action reports a feed interaction through ReportManager when tapped. The style
 * argument picks the row spacing. Counts are formatted with formatNumberWithUnit using the
 * LocalIsOversea composition local. Share also asks the view model to open the share panel.
 */
package com.synelor.ducduc.ui.screens.post.item.topic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.screens.community.common.TopicCollectImageBtn
import com.synelor.ducduc.ui.screens.post.item.IconWithRightText
import com.synelor.ducduc.ui.screens.post.item.SocialOperationStyle
import com.synelor.ducduc.utils.formatNumberWithUnit

/**
 * The modifier applies only to the outer Box, while the inner Row always fills that box's width.
 */
@Composable
fun TopicSocialOperationBar(
    topic: TopicModel,
    style: SocialOperationStyle = SocialOperationStyle.SpaceEvenly,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 12.dp,
    viewModel: BasePostViewModel
) {
    Box(
        modifier = modifier
            .padding(horizontal = horizontalPadding)
            ,
        contentAlignment = Alignment.TopStart
    ) {

        // Any style other than SpaceEvenly falls back to SpaceBetween, so a new style value lands
        // there unless this check changes.
        val arrangement =
            if (style == SocialOperationStyle.SpaceEvenly) Arrangement.SpaceEvenly else Arrangement.SpaceBetween

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = arrangement,
            verticalAlignment = Alignment.CenterVertically
        ) {


            // Keying remember on topic keeps one lambda instance across recompositions until a
            // different topic arrives, giving the button a stable onClick.
            val onFav = remember(topic) { {
                ReportManager.feedReporter.reportFeedTopicInteract(topic,"favourite")
            } }
            // The 108.dp matches the width given to the other two items, so all three slots are
            // equal.
            TopicCollectImageBtn(
                topic,108.dp,
                onClick = onFav
            )

            val postNum = formatNumberWithUnit(topic.postNumber, LocalIsOversea.current)
            val postClick = remember(topic) { {
                ReportManager.feedReporter.reportFeedTopicInteract(topic,"post")
            } }
            IconWithRightText(iconRes = R.drawable.ic_post, text = postNum , postClick, modifier = Modifier.width(108.dp))


            // This reads the same composition local as the post count above, so both numbers use
            // the same unit format.
            val isOversea = LocalIsOversea.current
            val shareNumber = topic.shareNumber
            val formatNumber = formatNumberWithUnit(shareNumber, isOversea)
            // The key includes viewModel because the lambda captures it; without it, a replaced
            // view model would keep receiving calls through the old lambda.
            val onShare =
                remember(viewModel, topic) {
                    { ->
                        viewModel.showShareTopicPanel(topic)
                        ReportManager.feedReporter.reportFeedTopicInteract(topic,"share")
                    }
                }
            IconWithRightText(
                iconRes = R.drawable.ic_share,
                text = formatNumber,
                onShare,
                modifier = Modifier.width(108.dp)
            )
        }
    }
}
