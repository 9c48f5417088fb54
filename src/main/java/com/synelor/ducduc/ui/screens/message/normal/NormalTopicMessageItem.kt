package com.synelor.ducduc.ui.screens.message.normal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.cache.PageCacheManager
import com.synelor.ducduc.network.model.TopicMessageModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.message.interact.formatTimeDifference
import com.synelor.ducduc.ui.screens.recommend.MessageBadge
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import kotlinx.coroutines.launch

@Composable
fun NormalTopicMessageItem(
    navController: NavController,
    message: TopicMessageModel,
    communityViewModel: CommunityViewModel = hiltViewModel(),
    messageViewModel: MessageViewModel = hiltViewModel()
) {
    val type = message.type
    // A message with an empty type renders nothing at all, including no divider below it.
    if (type.isEmpty()) return

    // remember has no keys, so the cache is consulted only on this item's first composition. After
    // that, only the click handler changes the flag.
    val alreadyRead = remember {
        mutableStateOf(
            PageCacheManager.Message.isMessageAlreadyRead(message.id)
        )
    }
    val sender = message.sender
    // The leading space is part of the displayed time text.
    val timeStr = " " + formatTimeDifference(message.timestamp)
    val scope = rememberCoroutineScope()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Keyed on every value the lambda captures, so a click never acts on an earlier message,
        // sender or controller.
        val onItemClick: () -> Unit = remember(scope, sender, communityViewModel, message, messageViewModel, navController) {
            {
                scope.launch {
                    // Without a sender the click does nothing, and the message stays unread.
                    if (sender == null) return@launch
                    // A missing topic uid is passed to getTopic as an empty id rather than
                    // skipping the lookup.
                    val fakeTopicId = message.content?.currentTopic?.uid ?: ""
                    val topic = communityViewModel.getTopic(fakeTopicId)
                    // The message is marked read only when the topic lookup succeeds. The local
                    // flag hides the badge immediately, the cache entry covers later first
                    // compositions, and the view model call is made as well.
                    if (topic != null) {
                        alreadyRead.value = true
                        PageCacheManager.Message.addAlreadyReadMessageId(message.id)
                        messageViewModel.readNormalMessageWithId(message.catalogue, message.id)

                        // A result other than "pass", "rejected" or "locked" still marks the
                        // message read but does not navigate.
                        val result = message.content?.result
                        if (result == "pass") {
                            GlobalNavigator.navigateTopicDetailSafely(navController, topic)
                        } else if (result == "rejected"){
                            GlobalNavigator.navigateTopicEditSafely(navController, topic)
                        } else if (result == "locked"){
                            GlobalNavigator.navigateTopicEditSafely(navController, topic, false)
                        }
                    }
                }
            }
        }

        // Read again here for rendering, separately from the copy inside the click handler.
        val result = message.content?.result
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .noEffectClickable { onItemClick() },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Box(
                contentAlignment = Alignment.TopStart
            ) {
                DucDucImage(
                    url = urlPrefix +   message.content?.currentTopic?.cover,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                // Any result other than "pass", including null, covers the 40dp cover image with a
                // same-sized dark circle and a red mark.
                if (result != "pass"){
                    Box(modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.5f)),
                        contentAlignment = Alignment.Center) {
                        Text(
                            text = "!",
                            color = Color.Red,
                            fontSize = 20.sp,
                            fontWeight =  FontWeight.Bold,
                            fontFamily = sourceHanMedium
                        )
                    }
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .height(40.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                sender?.userName
                Row(
                    modifier = Modifier
                        .noEffectClickable {

                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Only "pass" gets the approved title. "locked", "rejected" and null all show
                    // the not-approved title.
                    val displayReason = if (result == "pass") stringResource(R.string.topic_been_approved) else stringResource(R.string.topic_review_not_approved)
                    Text(
                        text = displayReason,
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        lineHeight = 14.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = sourceHanMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                NormalSpacer()
                val topicName = message.content?.currentTopic?.name?:""
                // "locked" gets its own text. "rejected", null and any other result share the
                // not-approved text.
                val tip = if (result == "pass") String.format(stringResource(R.string.user_topic_been_approved), topicName)
                else if (result == "locked") stringResource(R.string.user_topic_update_locked, topicName)
                else  stringResource(R.string.user_topic_review_not_approved, topicName)
                Text(
                    text = tip,
                    color = textDefaultColor.copy(alpha = 0.5f),
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = sourceHanRegular,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
            Column(
                modifier = Modifier
                    .wrapContentWidth()
                    .height(40.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = AbsoluteAlignment.Right
            ) {
                Text(
                    text = timeStr,
                    color = textDefaultColor.copy(alpha = 0.5f),
                    fontSize = 10.sp,
                    lineHeight = 10.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = sourceHanRegular,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                NormalSpacer()
                // The fixed 13dp height keeps the column's layout the same whether or not the
                // badge is shown.
                Box(
                    modifier = Modifier.height(13.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Each unread item shows a badge count of 1.
                    if (!alreadyRead.value){
                        MessageBadge(1, Modifier)
                    }
                }
            }
        }
        HorizontalDivider(
            modifier = Modifier.height(0.1.dp),
            color = textDefaultColor.copy(alpha = 0.1f)
        )
    }
}
