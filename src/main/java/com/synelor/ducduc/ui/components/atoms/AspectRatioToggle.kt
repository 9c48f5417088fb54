/*
 * Draws a pill-shaped segmented control with one segment for each entry in Ratios. The selection
 * belongs to the caller: it passes selectedRatio in and receives a new choice through
 * onRatioChange. The selected segment is a white pill with black text. The others are transparent
 * with white text over a translucent white track.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable

// 裁剪页可选的画面比例
private val Ratios = listOf("1:1", "3:4")

/**
 * The "1:1" / "3:4" choice of the crop screens; tapping the other ratio reports it.
 */
@Composable
fun AspectRatioToggle(
    selectedRatio: String,
    onRatioChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .background(Color.White.copy(alpha = 0.15f), RoundedCornerShape(16.dp))
            .padding(2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A selectedRatio that is not in Ratios leaves no segment highlighted, and every segment
        // stays tappable.
        Ratios.forEach { ratio ->
            val selected = ratio == selectedRatio
            // A 28dp-high box with 14dp corners is fully rounded; with the track's 2dp padding the
            // track is 32dp high, which matches its 16dp corner radius.
            Box(
                modifier = Modifier
                    .size(52.dp, 28.dp)
                    .background(if (selected) Color.White else Color.Transparent, RoundedCornerShape(14.dp))
                    .noEffectClickable { if (!selected) onRatioChange(ratio) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = ratio,
                    color = if (selected) Color.Black else Color.White,
                    fontSize = 13.sp,
                    fontFamily = sourceHanMedium
                )
            }
        }
    }
}
