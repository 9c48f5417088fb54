/*
 * Renders a topic's evaluation as a centered row with a tinted icon and a percentage label for its
 * highest-valued state. The composable gets the evaluation from InteractionManager, and the
 * private extension ranks the states from TopicEvaluationConstants, with a gray placeholder as
 * fallback. The compact flag shrinks the text, icon and gap together.
 */
package com.synelor.ducduc.ui.components.evaluation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.feature.interaction.InteractionManager
import com.synelor.ducduc.network.response.TopicEvaluation
import com.synelor.ducduc.network.response.TopicModel

@Composable
fun TopicEvaluationText(
    topic: TopicModel,
    modifier: Modifier = Modifier
        .width(85.dp)
        .height(26.dp),
    compact: Boolean = true,
    onClick: ((TopicEvaluation) -> Unit)? = null
) {
    // A null evaluation makes the composable emit nothing at all, not even an empty row.
    val rawEval = InteractionManager.getTopicEvaluation(topic) ?: return
    val state = rawEval.getDominantState()

    val labelSize = if (compact) 12.sp else 14.sp
    val iconSize = if (compact) 14.dp else 16.dp
    val spacerWidth = if (compact) 2.dp else 5.dp

    val clickableModifier = if (onClick != null) {
        // Keying remember on both the evaluation and the callback reuses one click lambda across
        // recompositions and rebuilds it only when either changes.
        Modifier.clickable(
            onClick = remember(rawEval, onClick) { { onClick(rawEval) } }
        )
    } else Modifier

    Row(
        modifier = modifier.then(clickableModifier),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = state.drawableRes),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = state.color
        )
        Spacer(modifier = Modifier.width(spacerWidth))
        Text(
            text = if (compact) "${state.label}${state.value}%" else "${state.label} ${state.value}%",
            modifier = Modifier,
            color = state.color,
            fontSize = labelSize
        )

    }
}

/** The state with the highest value, or an "N/A" placeholder when there are no states. */
private fun TopicEvaluation.getDominantState(): EvaluationState {
    // When states tie, maxByOrNull keeps the first one in the list order.
    return TopicEvaluationConstants.getStates(this).maxByOrNull { it.valueOrZero }
        ?: EvaluationState(
            "N/A",
            "",
            0,
            Color.Gray,
            R.drawable.ic_topic_hang
        )
}
