/*
 * Draws a toggle whose value belongs to the caller. A tap reports !checked, and the knob moves
 * only once checked comes back flipped. Knob position and track colour both animate between the
 * two states.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

/**
 * A 40x24dp pill switch. When not [enabled] it is dimmed and ignores taps.
 */
@Composable
fun CustomSwitch(
    enabled: Boolean,
    modifier: Modifier = Modifier,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // A 40dp track minus 2dp padding on each side leaves 36dp, so the 20dp knob slides 16dp to
    // reach the right edge.
    val knobOffset by animateDpAsState(if (checked) 16.dp else 0.dp, label = "switch_knob")
    val trackColor by animateColorAsState(
        if (checked) tabIndicatorDefaultColor else Color(0xFFDDDDDD),
        label = "switch_track"
    )
    // The click modifier sits before the padding, so the whole 40x24dp area takes taps; alpha
    // applies to the track and knob together.
    Box(
        modifier = modifier
            .size(40.dp, 24.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .background(trackColor, RoundedCornerShape(12.dp))
            .noEffectClickable(enabled) { onCheckedChange(!checked) }
            .padding(2.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // The shadow uses the circle shape, so the knob casts a round shadow under its white fill.
        Box(
            modifier = Modifier
                .offset(x = knobOffset)
                .size(20.dp)
                .shadow(1.dp, CircleShape)
                .background(Color.White, CircleShape)
        )
    }
}
