/*
 * Draws a tappable check box whose state is owned by the caller. A tap reports the flipped value
 * through onCheckedChange, and the box redraws only when checked comes back changed. One shape is
 * chosen and reused for clipping, fill and border so the three line up.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.modifiers.noEffectClickable

/**
 * A round (or rounded-square) check box. Checked, it is filled with a gradient from
 * [checkedGradientStart] to [checkedGradientEnd] and shows a tick; unchecked, it shows [boxColor].
 */
@Composable
fun CustomCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    isCircle: Boolean = false,
    circleSize: Dp = 16.dp,
    borderColor: Color = Color(0xFF202020),
    checkedGradientStart: Color = Color.White,
    checkedGradientEnd: Color = Color.White,
    boxColor: Color = Color.Transparent,
) {
    val shape = if (isCircle) CircleShape else RoundedCornerShape(4.dp)
    // Clip comes before the background, so the fill is cut to the shape; the border is drawn after
    // it, on top of the fill.
    Box(
        modifier = modifier
            .size(circleSize)
            .clip(shape)
            .then(
                if (checked) {
                    // With no start or end given, the gradient runs from the top-left to the
                    // bottom-right of the box; with the default equal white colours it is a plain
                    // white fill.
                    Modifier.background(Brush.linearGradient(listOf(checkedGradientStart, checkedGradientEnd)))
                } else {
                    Modifier.background(boxColor)
                }
            )
            .border(1.dp, borderColor, shape)
            .noEffectClickable { onCheckedChange(!checked) },
        contentAlignment = Alignment.Center
    ) {
        if (checked) {
            // The tick uses borderColor and is three quarters of the box, so the default 16dp box
            // gets a 12dp tick.
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(circleSize * 0.75f),
                tint = borderColor
            )
        }
    }
}
