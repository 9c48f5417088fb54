/*
 * Renders one row of the interaction message list, choosing a layout from the message's runtime
 * type. Comment messages go to CommentMessageItem, and its like callback pushes the new like state
 * into MessageViewModel under the comment's uid. Topic messages reuse NormalTopicMessageItem.
 * Every other type falls through to SenderMessageItem, which shows the sender's avatar, name, an
 * action phrase and a relative time. Only the row at the last index of the given list draws no
 * divider below it.
 */
package com.synelor.ducduc.ui.screens.message.interact

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.BasicMessageModel
import com.synelor.ducduc.network.model.CommentPostMessageModel
import com.synelor.ducduc.network.model.TopicMessageModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.message.normal.NormalTopicMessageItem
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textHightLightColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.urlPrefix
import kotlinx.coroutines.CoroutineScope

/**
 * 互动消息列表的一行：评论消息用 CommentMessageItem，话题审核用 NormalTopicMessageItem，
 * 点赞、收藏、关注显示发送者和动作，点一下去发送者的主页。
 */
@Composable
fun MessageItem(
    index: Int,
    item: BasicMessageModel,
    list: List<BasicMessageModel>,
    viewModel: MessageViewModel,
    navController: NavController,
    scope: CoroutineScope
) {
    // For a list of 3 only index 2 counts as last. For an empty list lastIndex is -1, so no index
    // matches.
    val isLast = index == list.lastIndex
    // Branches are matched by type in order. Likes, collects, follows and any unknown type all
    // reach the sender row.
    when (item) {
        is CommentPostMessageModel -> CommentMessageItem(
            navController = navController,
            position = index,
            isLast = isLast,
            message = item,
            messageViewModel = viewModel,
            onUpdate = { isLiked, likeCount ->
                item.content?.comment?.uid?.let { viewModel.updateLikeState(it, likeCount, isLiked) }
            }
        )

        is TopicMessageModel -> NormalTopicMessageItem(navController, item, messageViewModel = viewModel)

        else -> SenderMessageItem(item, isLast, navController)
    }
}

/**
 * Shows the generic sender row. A tap anywhere on the padded row opens the sender's profile.
 */
@Composable
private fun SenderMessageItem(item: BasicMessageModel, isLast: Boolean, navController: NavController) {
    val sender = item.sender
    // The phrase is picked from the raw type string, and "collect_post" and "collect" share one
    // text. An unknown type gives an empty phrase, so the second line then starts with a space
    // before the time.
    val action = when (item.type) {
        "like_post" -> stringResource(R.string.message_liked_your_post)
        "collect_post", "collect" -> stringResource(R.string.message_collected_your_post)
        "follow" -> stringResource(R.string.message_followed_you)
        else -> ""
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .noEffectClickable {
                    // With a null sender the click does nothing.
                    sender?.let { GlobalNavigator.navigateUserPageSafely(navController, it.userId) }
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            DucDucImage(
                url = urlPrefix + sender?.avatar,
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
            // The weight gives the name and action column the width left between the 40dp avatar
            // and the unread dot. A long name is then ellipsized on one line instead of pushing
            // the dot out of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = sender?.userName ?: "",
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Joins the action phrase and the formatted timestamp with one space, kept to a
                // single line.
                Text(
                    text = action + " " + formatTimeDifference(item.timestamp),
                    color = textDefaultColor.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    fontFamily = sourceHanRegular,
                    maxLines = 1
                )
            }
            // 未读红点
            if (!item.read) {
                // The 8dp dot is drawn only while the message's read flag is false.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(textHightLightColor, CircleShape)
                )
            }
        }
        // Dividers separate rows, so the final row has none.
        if (!isLast) {
            NormalDivider()
        }
    }
}
