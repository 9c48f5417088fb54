/*
 * Draws a text pill that collects or un-collects a topic. On each composition it asks
 * InteractionManager for the topic's collect status and shows either a grey "collected" pill or a
 * default-colored "collect" pill. A tap on either pill calls
 * InteractionManager.setTopicCollectStatus with the opposite status and passes a coroutine scope
 * owned by this button.
 */
package com.synelor.ducduc.ui.screens.community.common

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.feature.interaction.InteractionManager
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textDefaultColor

@Composable
fun TopicCollectBtn(topic: TopicModel) {

    // rememberCoroutineScope ties this scope to the composition, so work launched on it for a
    // toggle is cancelled once the button leaves the screen.
    val scope = rememberCoroutineScope()

    if (InteractionManager.getTopicCollectStatus(topic)) {
        //收藏了
        val borderColor = Color(0xFF828282)
        // The collected style uses a thin 0.5 dp border in the same grey as the label and a 24 dp
        // radius, where the uncollected style uses a 1 dp border and the theme shape.
        val collectedModifier = Modifier
            .height(28.dp)
            .border(0.5.dp, borderColor, RoundedCornerShape(24.dp))
            .padding(horizontal = 12.dp, vertical = 0.dp)
        // Keyed on topic and scope, so the same lambda is reused across recompositions until
        // either changes; tapping here un-collects (isCollect = false).
        val collectedClick = remember(topic, scope) {
            {
                InteractionManager.setTopicCollectStatus(topic = topic, isCollect = false, scope = scope)
            }
        }
        Row(
            modifier = collectedModifier.noEffectClickable(onClick = collectedClick),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.collected),
                color = borderColor,
                fontSize = 12.sp,
                fontFamily = rubikRegular,
            )
        }
    } else {
        //没有收藏
        val collectModifier = Modifier
            .height(28.dp)
            .border(1.dp, textDefaultColor, radiusAllShape)
            .padding(horizontal = 12.dp, vertical = 0.dp)
        // The caching matches the collected branch, but here a tap collects the topic (isCollect =
        // true).
        val collectClick = remember(topic, scope) {
            {
                InteractionManager.setTopicCollectStatus(topic = topic, isCollect = true, scope = scope)
            }
        }
        // Here the label is start-aligned at 14 sp, while the collected pill centers a 12 sp
        // label.
        Row(
            modifier = collectModifier.noEffectClickable(onClick = collectClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.collect),
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = rubikRegular,
            )
        }
    }
}
