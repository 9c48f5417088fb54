/*
 * Shows a topic's collect count next to an icon that reflects whether the topic is collected, and
 * toggles that status on tap. InteractionManager supplies both the count and the status, and
 * formatNumberWithUnit formats the count according to LocalIsOversea.
 */
package com.synelor.ducduc.ui.screens.community.common

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.R
import com.synelor.ducduc.feature.interaction.InteractionManager
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.screens.post.item.IconWithRightText
import com.synelor.ducduc.utils.formatNumberWithUnit

@Composable
fun TopicCollectImageBtn(topic: TopicModel, width: Dp = 85.dp, onClick: (() -> Unit)? = null) {

    val scope = rememberCoroutineScope()

    // The count is read as InteractionManager reports it during composition; this composable never
    // changes it on a tap.
    val number = InteractionManager.getTopicCollectNumber(topic)

    if (InteractionManager.getTopicCollectStatus(topic)) {
        //已经收藏了
        IconWithRightText(
            iconRes = R.drawable.ic_collected,
            text = formatNumberWithUnit(number, isOversea = LocalIsOversea.current),
            modifier = Modifier.width(width),
            onClick = remember(topic, scope, onClick) {
                {
                    // The status change is requested before the caller's optional onClick runs;
                    // onClick is a remember key, so passing a new callback rebuilds this lambda.
                    InteractionManager.setTopicCollectStatus(topic = topic, isCollect = false, scope = scope)

                    onClick?.invoke()
                }
            },
        )
    } else {
        //没有收藏
        IconWithRightText(
            iconRes = R.drawable.ic_collect,
            text = formatNumberWithUnit(number, isOversea = LocalIsOversea.current),
            modifier = Modifier.width(width),
            onClick = remember(topic, scope, onClick) {
                {
                    // The order is the same as in the collected branch, but this tap collects
                    // (isCollect = true).
                    InteractionManager.setTopicCollectStatus(topic = topic, isCollect = true, scope = scope)

                    onClick?.invoke()
                }
            },
        )
    }

}
