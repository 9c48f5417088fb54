/*
 * Supplies the pen settings dropdown content as an object of type `@Composable ColumnScope.() ->
 * Unit` for use as DropdownMenu content. It reads the pen size and color states and renders
 * ToolTip with penBrushConfig and the opacity control turned on. Size changes go to both the pen
 * size state and the brush stroke width, opacity changes replace only the brush color's alpha, and
 * dismissing sets the shared visibility flag to false.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/**
 * Content of the pen settings dropdown: size and opacity controls bound to the brush state.
 */
internal class PenDropdownMenuContent(
    private val drawViewModel: DrawViewModel,
    private val penSizeState: MutableIntState,
    private val penColorState: MutableState<Color>,
    private val showBrushSettingsState: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(
        dropdownMenu: ColumnScope,
    ) {
        val penSizeValue = penSizeState.intValue
        val brushConfig = penBrushConfig
        val penColorValue = penColorState.value
        // Remembered per view model so recompositions reuse one lambda. Both writes are needed:
        // the first updates the control, the second the actual stroke width.
        val onBrushSizeChange = remember(drawViewModel) {
            { new: Int ->
                penSizeState.intValue = new
                drawViewModel.brushState.strokeWidth = new
            }
        }
        // Keeps the brush's RGB channels and swaps only the alpha. For example, red at alpha 1
        // with new = 0.3 becomes red at 0.3.
        val onOpacityChange = remember(drawViewModel) {
            { new: Float ->
                drawViewModel.brushState.color = drawViewModel.brushState.color.copy(alpha = new)
            }
        }
        val onDismiss = remember {
            { showBrushSettingsState.value = false }
        }
        // showOpacity = true exposes the opacity control here.
        ToolTip(
            brushSize = penSizeValue,
            config = brushConfig,
            color = penColorValue,
            showOpacity = true,
            onBrushSizeChange = onBrushSizeChange,
            onOpacityChange = onOpacityChange,
            onDismiss = onDismiss,
        )
    }
}
