/*
 * Shows a tappable rating label for a topic, framed as a rounded white chip around
 * TopicEvaluationText. When a rating is picked, it opens the topic evaluation dialog through
 * DialogHelper and then calls the optional callback. The compact flag only changes the corner
 * radius.
 */
package com.synelor.ducduc.ui.components.evaluation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.network.response.TopicEvaluation
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.dialog.DialogHelper

/**
 * 帖子评价按钮组件
 *
 * 单独的按钮形态
 *
 * @param topic 帖子数据
 * @param compact 紧凑样式（圆角更小）
 * @param onEvaluated 评价完成回调
 */
@Composable
fun TopicEvaluationButton(
    topic: TopicModel,
    modifier: Modifier = Modifier
        .width(85.dp)
        .height(26.dp),
    compact: Boolean = true,
    onEvaluated: (() -> Unit)? = null,
) {
    // The scope is tied to this composition and is handed to the dialog helper with each
    // selection.
    val coroutineScope = rememberCoroutineScope()
    // The same radius feeds both clip and background, so the white fill follows the clipped
    // corners exactly.
    val radius = if (compact) 5.dp else 8.dp
    // 圆角裁剪 + 白色背景
    val wrappedModifier = modifier
        .clip(RoundedCornerShape(radius))
        .background(Color.White, RoundedCornerShape(radius))

    // Keyed on topic, scope and callback, so the text component gets the same lambda across
    // recompositions until one of these changes.
    val handleEvaluate: (TopicEvaluation) -> Unit = remember(topic, coroutineScope, onEvaluated) {
        { evaluation: TopicEvaluation ->
            DialogHelper.showTopicEvaluationDialog(topic, evaluation, coroutineScope)
            // Runs on every selection, right after the dialog call returns.
            onEvaluated?.invoke()
        }
    }

    TopicEvaluationText(
        topic = topic,
        modifier = wrappedModifier,
        onClick = handleEvaluate,
    )
}
