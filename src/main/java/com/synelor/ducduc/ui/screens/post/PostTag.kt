/*
 * Two tag chips share one look: a rounded translucent background and "#" before the name. PostTag
 * only displays text. PostRichTag is clickable only when its tag has a topicId. On click it
 * fetches the topic through the shared view model's repository in a coroutine tied to the
 * composition, then opens the topic page. A null result stops without any feedback.
 */
package com.synelor.ducduc.ui.screens.post

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.network.response.RichTag
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import kotlinx.coroutines.launch

/** 帖子上的普通标签 */
@Composable
fun PostTag(tag: String) {
    // Padding comes after the background, so the tinted fill covers the padding around the text.
    Text(
        text = "#$tag",
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(textDefaultColor.copy(alpha = 0.05f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = textDefaultColor.copy(alpha = 0.8f),
        fontSize = 11.sp,
        fontFamily = sourceHanRegular
    )
}

/** 帖子上的话题标签：点开时取话题详情后进入话题页；没有 topicId 时不可点 */
@Composable
fun PostRichTag(tag: RichTag, navController: NavController) {
    // This scope is cancelled when the tag leaves composition, which also drops a topic fetch that
    // is still running.
    val scope = rememberCoroutineScope()
    val topicId = tag.topicId
    // Clickable sits before padding in the chain, so the padded area is part of the tap target.
    Text(
        text = "#${tag.name}",
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(textDefaultColor.copy(alpha = 0.05f))
            .noEffectClickable(enabled = topicId != null) {
                scope.launch {
                    // The non-null assertion holds because the click is enabled only when topicId
                    // is non-null. topicId is a local val, so the captured value cannot change.
                    val topic = GlobalHolder.sharedViewModel().postsRepository.getSingleTopic(topicId!!) ?: return@launch
                    GlobalNavigator.navigateTopicDetailSafely(navController, topic)
                }
            }
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = textDefaultColor,
        fontSize = 11.sp,
        fontFamily = sourceHanRegular
    )
}
