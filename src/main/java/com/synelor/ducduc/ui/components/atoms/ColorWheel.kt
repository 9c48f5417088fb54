/*
 * Paints the colour picker's face on a canvas: a sweep-gradient hue ring, a white gap, then a dot
 * of the chosen colour, all sized from the canvas's smaller side.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke

// 色环上的色相，首尾同为红色以闭合
private val HueColors = listOf(
    Color.Red, Color.Magenta, Color.Blue, Color.Cyan, Color.Green, Color.Yellow, Color.Red
)

/**
 * The colour-picker button face: a hue ring around a dot of [selectedColor].
 */
@Composable
fun ColorWheel(
    selectedColor: Color,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier) {
        // For a 100px canvas the ring is 16px wide, centred on radius 42 and spanning 34 to 50.
        // The white disc has radius 34 and the colour dot radius 26, leaving an 8px white gap.
        val ringWidth = size.minDimension * 0.16f
        drawCircle(
            brush = Brush.sweepGradient(HueColors, center),
            radius = (size.minDimension - ringWidth) / 2f,
            style = Stroke(width = ringWidth)
        )
        drawCircle(color = Color.White, radius = size.minDimension / 2f - ringWidth)
        drawCircle(color = selectedColor, radius = size.minDimension / 2f - ringWidth * 1.5f)
    }
}
