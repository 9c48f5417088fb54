/*
 * Lets the user pick an opacity from 0 to 1 by tapping or dragging across a bar made of a
 * checkerboard, a transparent-to-black gradient over it, and a white thumb on top. The outer box
 * records its measured width in trackWidth, which places the thumb. Gestures turn the pointer's x
 * into a value and hand it to the caller, who must pass it back in as value for the thumb to move.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * A 0..1 opacity slider: a transparent-to-black track over a checkerboard, with a round thumb of
 * [brushSize]. Tapping or dragging along the track reports the new value.
 */
@Composable
fun OpacitySlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    brushSize: Dp = 24.dp,
) {
    // Pixels; 0 until the first measure, and while it is 0 the thumb sits at the left end because
    // its offset is clamped to 0.
    var trackWidth by remember { mutableIntStateOf(0) }
    // The gesture blocks are keyed on Unit and never restart, so they read the latest callback
    // through this holder, not the one captured on first composition.
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(brushSize + 8.dp)
            .onSizeChanged { trackWidth = it.width }
            .pointerInput(Unit) {
                // A tap at x = 150 on a 300px box reports 0.5; coerceIn keeps the result inside
                // 0..1.
                detectTapGestures { offset ->
                    currentOnValueChange((offset.x / size.width).coerceIn(0f, 1f))
                }
            }
            .pointerInput(Unit) {
                // Consuming each change keeps a parent scroller from also acting on the horizontal
                // drag.
                detectHorizontalDragGestures { change, _ ->
                    change.consume()
                    // The value follows the finger's absolute position, not the drag delta, so
                    // dragging past either end reports 0 or 1.
                    currentOnValueChange((change.position.x / size.width).coerceIn(0f, 1f))
                }
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // Drawn first so the gradient above lets it show through where opacity is low; both layers
        // are half the thumb's height and centred vertically by the Box.
        CheckerBoard(
            modifier = Modifier
                .fillMaxWidth()
                .height(brushSize / 2)
                .clip(RoundedCornerShape(brushSize / 4))
        )
        SliderBackground(
            backgroundBrush = Brush.horizontalGradient(listOf(Color.Transparent, Color.Black)),
            modifier = Modifier
                .fillMaxWidth()
                .height(brushSize / 2)
        )
        // Last child, so it draws over the track.
        CustomSliderThumb(value = value, trackWidth = trackWidth, thumbSize = brushSize)
    }
}

/**
 * The rounded track of a colour slider, filled with [backgroundBrush].
 */
@Composable
fun SliderBackground(
    backgroundBrush: Brush,
    modifier: Modifier = Modifier,
) {
    // RoundedCornerShape(50) is 50 percent, so the ends are fully round at any height.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(backgroundBrush)
    )
}

/**
 * A white round thumb placed at [value] (0..1) along a track [trackWidth] pixels wide, so that it
 * stays inside the track at both ends.
 */
@Composable
fun CustomSliderThumb(
    value: Float,
    trackWidth: Int,
    thumbSize: Dp,
) {
    val thumbPx = with(LocalDensity.current) { thumbSize.toPx() }
    // Travel is track width minus thumb width, so at 1 the thumb's right edge meets the track's.
    // Example: a 300px track, a 72px thumb and a value of 0.5 give x = 114. If the track is
    // narrower than the thumb, x stays 0.
    val x = ((trackWidth - thumbPx) * value.coerceIn(0f, 1f)).coerceAtLeast(0f)
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .offset { IntOffset(x.roundToInt(), 0) }
            .width(thumbSize),
        contentAlignment = Alignment.Center
    ) {
        // The 2dp padding shrinks the visible circle inside the thumb box, leaving room for the
        // shadow.
        Box(
            modifier = Modifier
                .size(thumbSize)
                .padding(2.dp)
                .shadow(2.dp, CircleShape)
                .background(Color.White, CircleShape)
                .border(1.dp, Color(0x1A000000), CircleShape)
        )
    }
}

@Composable
private fun CheckerBoard(modifier: Modifier) {
    Canvas(modifier = modifier.fillMaxSize()) {
        // Square cells with a side of half the height give exactly two rows. Columns go on until
        // they pass the width, and the last one may be cut off by the caller's clip.
        val cell = size.height / 2f
        var column = 0
        var x = 0f
        while (x < size.width) {
            for (row in 0..1) {
                // The colour alternates with the parity of column plus row, which forms the
                // checker pattern.
                val color = if ((column + row) % 2 == 0) Color.White else Color(0xFFDDDDDD)
                drawRect(color, Offset(x, row * cell), Size(cell, cell))
            }
            x += cell
            column++
        }
    }
}
