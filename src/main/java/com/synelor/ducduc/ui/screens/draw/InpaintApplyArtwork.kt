/*
 * Applies an inpaint result bitmap to the board: it first reports the apply event with tool
 * properties read from the four view models, then adds the bitmap as a background image.
 */
package com.synelor.ducduc.ui.screens.draw

import android.graphics.Bitmap
import com.synelor.ducduc.track.ReportApplyArtworkToDoodle
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel

fun applyInpaintArtwork(
    drawViewModel: DrawViewModel,
    canvasViewModel: PaintBoardViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
    bitmap: Bitmap
) {
    // All four view models are read before the canvas is changed.
    val reportToolProps = getToolProps(drawViewModel, canvasViewModel, canvasItemViewModel, sharedViewModel)
    ReportApplyArtworkToDoodle(reportToolProps)
    canvasViewModel.addBackgroundImage(bitmap)
}
