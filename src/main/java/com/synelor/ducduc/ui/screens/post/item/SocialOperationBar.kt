/*
 * Draws a post's row of like, comment and share controls and sends each tap to the feed reporter,
 * but only when the post is a PostModel. The item type and show type set the slot width and icon
 * size. The style sets how the slots spread across the row and how each slot aligns its own
 * content. Comment and share taps call the caller's optional callback first and then report. The
 * like tap only reports from here.
 */
package com.synelor.ducduc.ui.screens.post.item

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.R
import com.synelor.ducduc.feature.interaction.LikeButton
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.utils.formatNumberWithUnit

@Composable
fun SocialOperationBar(
    post: IPostModel,
    postModel: PostModel? = null,
    type: PostItemType = PostItemType.ProfileCommentList,
    style: SocialOperationStyle = SocialOperationStyle.SpaceBetween,
    onAction: ((IPostModel, String) -> Unit)? = null,
    onComment: ((IPostModel) -> Unit)? = null,
    onShare: ((IPostModel) -> Unit)? = null,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 12.dp,
    showType: PostShowType = PostShowType.RECOMMEND
) {
    // Wider slots for posts in the recommend feed
    val comArrangeWidth = if (type == PostItemType.Post && showType == PostShowType.RECOMMEND) 108.dp else 45.dp
    // Only the message comment list gets the smaller 40dp icon. Every other item type uses 48dp,
    // including the recommend-feed Post that gets 108dp slots.
    val iconSize = if (type == PostItemType.MessageCommentList) 40.dp else 48.dp
    // SpaceEvenly spreads the fixed-width slots evenly across the row. Any other style pins the
    // first and last slots to the row's edges.
    val arrangement = if (style == SocialOperationStyle.SpaceEvenly) {
        Arrangement.SpaceEvenly
    } else {
        Arrangement.SpaceBetween
    }
    // This arrangement goes to each slot's content, not the row. It centres the icon and count
    // inside the slot for SpaceEvenly and aligns them to the start otherwise.
    val horizontalArrangement = if (style == SocialOperationStyle.SpaceEvenly) {
        Arrangement.Center
    } else {
        Arrangement.Start
    }
    // The padding goes on the caller's modifier, so the inner row's fillMaxWidth is measured
    // inside it.
    Box(modifier = modifier.padding(horizontal = horizontalPadding)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = arrangement,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // All slots share the same width. For example, three 45dp slots under SpaceBetween
            // split whatever width remains into two equal gaps.
            LikeButton(
                post = post,
                postModel = postModel,
                iconSize = iconSize,
                modifier = Modifier.width(comArrangeWidth),
                horizontalArrangement = horizontalArrangement,
                onAction = {
                    if (post is PostModel) {
                        // Posts that are other IPostModel implementations are drawn but never
                        // reported.
                        ReportManager.feedReporter.reportFeedPostInteract(
                            post,
                            "like"
                        )
                    }
                }
            )
            // This flag picks the number format for both the comment count and the share count.
            val isOversea = LocalIsOversea.current
            IconWithRightText(
                modifier = Modifier.width(comArrangeWidth),
                iconRes = R.drawable.ic_comment,
                iconSize = iconSize,
                horizontal = horizontalArrangement,
                text = post.commentNumber.formatNumberWithUnit(isOversea),
                onClick = {
                    onComment?.invoke(post)
                    if (post is PostModel) {
                        ReportManager.feedReporter.reportFeedPostInteract(
                            post,
                            "comment"
                        )
                    }
                }
            )
            // Profile and message comment lists drop the share slot, so their rows show only like
            // and comment.
            if (type != PostItemType.ProfileCommentList && type != PostItemType.MessageCommentList) {
                IconWithRightText(
                    modifier = Modifier.width(comArrangeWidth),
                    iconRes = R.drawable.ic_share,
                    iconSize = iconSize,
                    horizontal = horizontalArrangement,
                    text = post.shareNumber.formatNumberWithUnit(isOversea),
                    onClick = {
                        onShare?.invoke(post)
                        if (post is PostModel) {
                            ReportManager.feedReporter.reportFeedPostInteract(
                                post,
                                "share"
                            )
                        }
                    })
            }
        }
    }
}
