/*
 * Applies a free-style artwork bitmap to the board: it reports the apply event with the current
 * tool properties, then adds the bitmap as a background image.
 */
package com.synelor.ducduc.ui.screens.draw

import android.graphics.Bitmap
import com.synelor.ducduc.track.ReportApplyArtworkToDoodle
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel

fun applyFreeStyleArtwork(
    drawViewModel: DrawViewModel,
    canvasViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
    bitmap: Bitmap
) {
    // The properties are gathered before the bitmap is added, so the report describes the board as
    // it was.
    val reportToolProps = getToolProps(drawViewModel, canvasViewModel, canvasItemViewModel, sharedViewModel)
    ReportApplyArtworkToDoodle(reportToolProps)
    canvasViewModel.addBackgroundImage(bitmap)
}
