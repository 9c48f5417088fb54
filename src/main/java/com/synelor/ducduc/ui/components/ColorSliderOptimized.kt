/*
 * Draws one color-channel row: a label, a black-to-color gradient track with a draggable thumb,
 * and a 0-255 number field, all kept in step with a 0..1 float. Touches on the track turn into a
 * fraction of the track's width and go out through onValueChange. The caller is expected to pass
 * the new value back in, which moves the thumb and, through a LaunchedEffect, rewrites the text.
 * Typed digits are clamped and reported the same way. Small accessor helpers, an empty-input
 * "done" handler and a stateless edit-icon toggle follow.
 */
package com.synelor.ducduc.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.components.atoms.CustomSliderThumb
import com.synelor.ducduc.ui.components.atoms.SliderBackground
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.MutableState

// A slider with a label, a gradient track, a draggable thumb and a numeric (0-255) text field.
@Composable
internal fun ColorSliderOptimized(
    label: String,
    value: Float,
    color: Color,
    onValueChange: (Float) -> Unit
) {
    // Track width in pixels; it stays 0 until the first layout pass and is what the thumb uses to
    // place itself.
    var sliderWidth by remember { mutableStateOf(0) }
    // Seeds the text from the incoming fraction, for example 0.5 * 255 = 127.5, which rounds to
    // "128".
    var textValue by remember { mutableStateOf((value * 255).roundToInt().toString()) }

    Row(
        modifier = Modifier.fillMaxWidth().height(54.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            Modifier.width(40.dp),
            fontSize = 14.sp
        )

        Box(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .padding(horizontal = 0.dp, vertical = 5.dp)
        ) {
            SliderBackground(
                backgroundBrush = Brush.horizontalGradient(listOf(Color.Black, color)),
                modifier = Modifier.fillMaxSize()
            )
            // A transparent overlay that takes pointer input; onGloballyPositioned updates
            // sliderWidth after every layout, so the thumb follows size changes.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .onGloballyPositioned { coords ->
                        sliderWidth = coords.size.width
                    }
                    .pointerInput(Unit) {
                        // The fraction is pointer x divided by the overlay width, then clamped: x
                        // = 150 on a 300 px track gives 0.5, and dragging past either end gives 0
                        // or 1. Consuming each change keeps other handlers from also acting on the
                        // drag.
                        detectDragGestures(
                            onDragStart = { offset ->
                                onValueChange((offset.x / size.width).coerceIn(0f, 1f))
                            },
                            onDrag = { change, _ ->
                                change.consume()
                                onValueChange((change.position.x / size.width).coerceIn(0f, 1f))
                            }
                        )
                    }
                    .pointerInput(Unit) {
                        // Taps need their own detector because the drag detector only fires once
                        // the pointer passes the touch slop, so a plain tap would not move the
                        // value.
                        detectTapGestures(
                            onTap = { offset ->
                                onValueChange((offset.x / size.width).coerceIn(0f, 1f))
                            }
                        )
                    }
            ) {
                // The thumb is placed from value and sliderWidth, so it only moves when the caller
                // feeds a new value back in.
                CustomSliderThumb(
                    value = value,
                    trackWidth = sliderWidth,
                    thumbSize = 30.dp
                )
            }
        }

        Spacer(Modifier.width(8.dp))

        // Keyed on value, so any outside change overwrites the text; for example, typing "07"
        // reports 7/255 and the text then becomes "7".
        LaunchedEffect(value) {
            textValue = (value * 255).roundToInt().toString()
        }

        Box(
            modifier = Modifier
                .width(55.dp)
                .height(42.dp)
                .border(1.dp, Color.LightGray, shape = RoundedCornerShape(4.dp))
                .background(Color.White.copy(alpha = 0.2f), shape = RoundedCornerShape(4.dp))
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            // The Done action parses the current text again and reports it clamped, which also
            // covers text that was never sent because it did not parse.
            BasicTextField(
                value = textValue,
                onValueChange = { text ->
                    // Only digits are accepted; the number is clamped to 0-255
                    if (text.all { it.isDigit() }) {
                        textValue = text
                        // A digit string too long for Int also gives null here, so it stays
                        // visible but is never reported.
                        text.toIntOrNull()?.let {
                            val clamped = it.coerceIn(0,255)
                            // For example, "300" clamps to 255, the text becomes "255", and 1.0 is
                            // reported.
                            if (clamped != it) textValue = clamped.toString()
                            onValueChange(clamped/255f)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    color = Color.Black,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = { textValue.toIntOrNull()?.let { onValueChange(it.coerceIn(0, 255) / 255f) } }
                ),
                singleLine = true
            )
        }
    }
}

/**
 * These accessors read or write a MutableState directly; a write recomposes whatever reads that
 * state.
 */
private fun getSliderIntValue(state: MutableState<Int>) = state.value

private fun setSliderIntValue(state: MutableState<Int>, value: Int, ) {
    state.value = value
}

private fun getSliderText(state: MutableState<String>) = state.value

private fun setSliderText(state: MutableState<String>, value: String) {
    state.value = value
}

// Keyboard "done" action: an empty input is reset to "0" and reported as 0.
private fun onSliderDone(
    onValueChange: (value: Float) -> Unit,
    state: MutableState<String>,
    keyboardActionScope: KeyboardActionScope
) {
    // Only empty text is handled; any other text is left as it is and nothing is reported.
    val sliderText = getSliderText(state)
    if (sliderText.isEmpty()) {
        val defaultValue = "0"
        setSliderText(state, defaultValue)
        // "0".toFloat() is 0f, so the reported value is the bottom of the 0..1 range.
        onValueChange(defaultValue.toFloat())
    }
}

/**
 * Holds no state itself: the caller owns isActive, and each click reports the opposite flag
 * through onActiveChange.
 */
@Composable
private fun ColorPicker(
    isActive: Boolean,
    onActiveChange: (isActive: Boolean) -> Unit
) {

    // When active, the button gets a faint blue circular background and a blue icon; otherwise it
    // has a transparent background and a gray icon.
    IconButton(
        onClick = {
            onActiveChange(!isActive)
        },
        modifier = Modifier
            .size(24.dp)
            .background(
                if (isActive) Color.Blue.copy(alpha = 0.1f) else Color.Transparent,
                CircleShape
            )
    ) {
        Icon(
            Icons.Filled.Edit,
            contentDescription = "",
            tint = if (isActive) Color.Blue else Color.Gray
        )
    }

}
