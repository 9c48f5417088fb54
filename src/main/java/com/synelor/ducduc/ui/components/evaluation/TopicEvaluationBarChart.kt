/*
 * Draws a vertical list of horizontal bars, one for each state that
 * TopicEvaluationConstants.getStates derives from the evaluation. Each row shows a label, a
 * progress bar scaled from a 0–100 value, and the percentage as text. Tapping a row reports its
 * key through onItemClick. Selection is not stored here: the caller passes selectedKey back in,
 * and the matching row gets a gray rounded background, bold text and its own colour instead of
 * gray.
 */
package com.synelor.ducduc.ui.components.evaluation

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.network.response.TopicEvaluation
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.topicGrayColor
import kotlin.ranges.coerceIn

@Composable
fun TopicEvaluationBarChart(
    evaluation: TopicEvaluation,
    selectedKey: String? = null,
    onItemClick: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {

    val items = TopicEvaluationConstants.getStates(evaluation)
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items.forEach { item ->

            val isSelected = selectedKey == item.key
            // Values are read as percentages, so 75 becomes 0.75 of the track, and a null value
            // gives 0 and an empty bar.
            val progress = item.valueOrZero / 100f
            Log.e("TopicEvaluationBarChart", "progress  $progress")
            // The click modifier sits on the full-width row, so the label, bar and percentage all
            // report the same key when tapped.
            Row(
                verticalAlignment = Alignment.CenterVertically, modifier = Modifier
                    .fillMaxWidth()
                    .noEffectClickable { onItemClick(item.key) }
                    .background(
                        color = if (isSelected) topicGrayColor else Color.Transparent,
                        shape = RoundedCornerShape(8.dp)
                    )) {
                // A fixed 30.dp width with end alignment lines the label column up against the
                // bar, so every bar starts at the same x position however long its label is.
                Text(
                    text = item.label,
                    modifier = Modifier
                        .width(30.dp)
                        .align(Alignment.CenterVertically),
                    color = if (isSelected) item.color else Color.Gray,
                    fontSize = 9.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    textAlign = TextAlign.End,
                    lineHeight = 10.sp
                )
                Spacer(modifier = Modifier.width(10.dp))

                // weight(1f) gives the bar all width left over after the two fixed text columns
                // and the spacers; butt caps, no gap and an empty stop indicator leave a plain
                // filled segment clipped to 3.dp corners.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .weight(1f)
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp)),
                    color = item.color,
                    trackColor = Color.Black.copy(alpha = 0.05f),
                    strokeCap = StrokeCap.Butt,
                    gapSize = 0.dp,
                    drawStopIndicator = {}
                )
                Spacer(modifier = Modifier.width(10.dp))

                // Uses the same valueOrZero as the bar, so a null value reads as 0%.
                Text(
                    text = "${item.valueOrZero}%",
                    modifier = Modifier.width(25.dp),
                    color = if (isSelected) item.color else Color.Gray,
                    fontSize = 9.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    textAlign = TextAlign.Start,
                    lineHeight = 10.sp
                )
            }
        }
    }
}

// Sizes the content to the given fraction (clamped to 0..1) of the maximum available width.
private fun Modifier.fractionalWidth(fraction: Float): Modifier {
    return this.then(
        Modifier.layout { measurable, constraints ->
            val placeable = measurable.measure(constraints)
            // The child is measured with the full constraints, but the reported width is scaled:
            // with maxWidth 200 px, a fraction of 0.42 gives 84 px and a fraction of 1.3 is
            // clamped to give 200 px.
            layout((constraints.maxWidth * fraction.coerceIn(0f, 1f)).toInt(), placeable.height) {
                placeable.placeRelative(0, 0)
            }
        })
}
