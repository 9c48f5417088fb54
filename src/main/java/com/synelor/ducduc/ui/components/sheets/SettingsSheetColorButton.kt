/*
 * Shows the drawing's background colour as a wheel inside a tappable button. A tap may send a
 * one-off analytics report, then opens the colour sheet by writing to a state object the caller
 * owns. The report is sent only while hasDoSomething is false, and the flag is then set.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.synelor.ducduc.track.ReportActivateCanvas
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.toolProps

@Composable
internal fun ColumnScope.SettingsSheetColorButton(
    drawViewModel: DrawViewModel,
    canvasViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
    showColorSheetDelegate: MutableState<Boolean>
) {
    // The handler is remembered against the four view models, so it is not re-created on every
    // recomposition.
    IconButton(onClick = remember(
        drawViewModel,
        canvasViewModel,
        canvasItemViewModel,
        sharedViewModel
    ) {
        {
            // The elapsed time is reported in seconds as a float. For example, a start of 10000 ms
            // and a tap at 14500 ms gives 4.5f. Setting the flag afterwards stops later taps from
            // reporting again.
            if (!drawViewModel.hasDoSomething) {
                ReportActivateCanvas(
                    toolProps(
                        drawViewModel, canvasViewModel, canvasItemViewModel, sharedViewModel
                    ), "add_sticker", (System.currentTimeMillis() - drawViewModel.drawStartTimestamp) / 1000.0f
                )
                drawViewModel.hasDoSomething = true
            }
            // This writes to state owned by the caller, which decides how the colour sheet is
            // shown.
            showColorSheetDelegate.value = true
        }
    }

    ) {
        SettingsSheetColorWheel(drawViewModel = drawViewModel)
    }
}
