/*
 * Supplies the marker settings dropdown content as an object of type `@Composable ColumnScope.()
 * -> Unit`, so it can be passed straight to a DropdownMenu. It reads the marker size and color
 * states and renders ToolTip with markerBrushConfig. A size change updates both the local size
 * state and the view model's brush stroke width, an opacity change rewrites the brush color's
 * alpha, and dismiss hides the settings. Unlike the pen version, it passes no showOpacity
 * argument.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Content of the marker settings dropdown: size control bound to the brush state.
 */
internal class MarkerDropdownMenuContent(
    private val drawViewModel: DrawViewModel,
    private val markerSizeState: MutableIntState,
    private val markerColorState: MutableState<Color>,
    private val showBrushSettingsState: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(
        dropdownMenu: ColumnScope,
    ) {
        // Reading the states during composition makes this content recompose whenever the marker
        // size or color changes.
        val markerSizeValue = markerSizeState.intValue
        val brushConfig = markerBrushConfig
        val markerColorValue = markerColorState.value
        // Keyed on drawViewModel, so the same lambda survives recompositions. Writing both values
        // keeps the slider position and the drawn stroke width in step.
        val onBrushSizeChange = remember(drawViewModel) {
            { new: Int ->
                markerSizeState.intValue = new
                drawViewModel.brushState.strokeWidth = new
            }
        }
        // Only alpha changes, and the RGB channels come from the current brush color. For example,
        // alpha 0.5 applied to opaque black gives half-transparent black.
        val onOpacityChange = remember(drawViewModel) {
            { new: Float ->
                drawViewModel.brushState.color = drawViewModel.brushState.color.copy(alpha = new)
            }
        }
        val onDismiss = remember {
            { showBrushSettingsState.value = false }
        }
        ToolTip(
            brushSize = markerSizeValue,
            config = brushConfig,
            color = markerColorValue,
            onBrushSizeChange = onBrushSizeChange,
            onOpacityChange = onOpacityChange,
            onDismiss = onDismiss,
        )
    }
}
