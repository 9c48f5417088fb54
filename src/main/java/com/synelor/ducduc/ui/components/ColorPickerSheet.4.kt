package com.synelor.ducduc.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp

internal fun readColor(state: MutableState<Color>): Color = state.value

internal fun writeColor(
    state: MutableState<Color>,
    color: Color,
) {
    state.value = color
}

private fun readIntState(state: MutableIntState): Int = state.intValue

internal fun readFloatState(state: MutableFloatState): Float = state.floatValue

private fun readBoolState(state: MutableState<Boolean>): Boolean = state.value

private fun writeBoolState(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun toggleColorPicker(
    startEyeDropper: (onColorSelected: (ScreenColorInfo) -> Unit) -> Unit,
    isPickingFromScreen: MutableState<Boolean>,
    onColor: (Color) -> Unit,
    selectedColor: MutableState<Color>,
    isPressed: Boolean,
) {
    // The flag follows the press, so a release clears it without starting the eyedropper.
    writeBoolState(isPickingFromScreen, isPressed)
    if (isPressed) {
        startEyeDropper { res ->
            writeColor(selectedColor, res.color)
            onColor(res.color)
            // The flag is cleared only after a colour comes back, so it stays set while picking is
            // in progress.
            writeBoolState(isPickingFromScreen, false)
        }
    }
}

private fun selectColor(
    newColor: Color,
    onColor: (Color) -> Unit,
    alpha: MutableFloatState,
    selectedColor: MutableState<Color>,
) {
    // The stored and reported colour takes the alpha state, but the recent-colours list gets
    // newColor unchanged.
    writeColor(selectedColor, newColor.copy(alpha = readFloatState(alpha)))
    onColor(readColor(selectedColor))
    updateRecentColors(newColor)
}

@Composable
private fun GridView(
    selectedColor: Color,
    onColorSelected: (Color) -> Unit,
) {
    // One row of grey shades, then nine rows of hues with varying saturation and brightness.
    val colorRows =
        remember {
            val rows = mutableListOf<List<Color>>()
            val greyShades = listOf(0.95f, 0.85f, 0.75f, 0.65f, 0.55f, 0.45f, 0.35f, 0.25f, 0.15f, 0.05f)
            rows += greyShades.map { Color(it, it, it) }
            val hues =
                listOf(
                    180f,
                    210f,
                    240f,
                    270f,
                    300f,
                    330f,
                    0f,
                    30f,
                    60f,
                    120f,
                )
            for (row in 0..8) {
                val rowColors = mutableListOf<Color>()
                // Rows 0-3 stay fully saturated and darken (v 1.0, 0.83, 0.66, 0.49). Rows 4-8
                // lose saturation while brightness climbs again, e.g. row 4: s 0.82, v 0.39; row
                // 8: s 0.1, v 0.75.
                val s = (if (row < 4) 1f else 1f - (row - 3) * 0.18f).coerceIn(0f, 1f)
                val v = (if (row < 4) (1f - row * 0.17f) else (0.3f + (row - 3) * 0.09f)).coerceIn(0f, 1f)
                for (h in hues) {
                    rowColors += Color(android.graphics.Color.HSVToColor(floatArrayOf(h, s, v)))
                }
                rows += rowColors
            }
            rows
        }
    // Ten rows of ten colours in a square box give square cells.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp)),
    ) {
        colorRows.forEach { rowColors ->
            Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                rowColors.forEach { c ->
                    var cellModifier =
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(c)
                    // Compared as opaque ARGB, so the matching cell stays outlined whatever alpha
                    // the selected colour carries.
                    if (c.toArgb() == selectedColor.copy(alpha = 1f).toArgb()) {
                        cellModifier = cellModifier.border(1.dp, Color.White)
                    }

                    val interactionSource = remember { MutableInteractionSource() }
                    val onClickAction =
                        remember(onColorSelected, c, selectedColor) {
                            {
                                // Keeps the current alpha; a grid tap only changes hue, saturation
                                // and brightness.
                                onColorSelected(c.copy(alpha = selectedColor.alpha))
                            }
                        }

                    // With no indication, the white border is the only visual feedback for a
                    // selection.
                    Box(
                        modifier =
                            cellModifier.clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = onClickAction,
                            ),
                    )
                }
            }
        }
    }
}
