package com.synelor.ducduc.ui.screens.task

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.radiusAllShape

// Animated on/off switch; the thumb slides to the far end while checked.
@Composable
private fun CommonSwitch(
    checked: Boolean = true,
    width: Float = 34f,
    height: Float = 18f,
    padding: Float = 2f,
    thumbSize: Float = 14f,
    onCheckedChange: ((Boolean) -> Unit)? = null
) {
    // Thumb travel is the inner width minus the thumb; with defaults 34 - 2*2 - 14 = 16dp when
    // checked, 0dp when not.
    val thumbOffsetX: State<Dp> = animateDpAsState(
        targetValue = if (checked) (width - 2 * padding - thumbSize).dp else 0.dp,
        animationSpec = tween(durationMillis = 300),
        label = "switchOffset"
    )


    // Read through updated state so the click handler always toggles from the latest checked
    // value, even if the modifier lambda was built earlier.
    val checkedState by rememberUpdatedState(checked)

    Box(
        modifier = Modifier
            .noEffectClickable {
                onCheckedChange?.invoke(!checkedState)
            }
            .background(
                color = if (checked) Color(0xFF84DA42) else Color(0xFFB2EA19),
                shape = radiusAllShape
            )
            .size(width.dp, height.dp)
            .padding(padding.dp),

        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .size(thumbSize.dp)
                .offset {
                    // The animated value is read inside the offset lambda, so each frame only
                    // moves the thumb during layout rather than recomposing.
                    IntOffset(thumbOffsetX.value.roundToPx(), 0)
                }
                .background(Color.White, CircleShape)
                .zIndex(1f),
            content = {}
        )
    }
}

@Preview
@Composable
private fun PreviewCommonSwitch() {
    Box(
        modifier = Modifier
            .size(100.dp)
            .background(Color.Red),
        contentAlignment = Alignment.Center
    ) {
        // The callback ignores the new value, so the switch stays checked.
        CommonSwitch {}
    }
}
