/*
 * Turns a sticker path into a bitmap and applies it to the canvas. If an item is selected, that
 * item's bitmap is replaced. Otherwise a new sticker is added and a ReportAddSticker is built from
 * the current tool props. A failed load shows a toast instead.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import android.content.Context
import android.graphics.Bitmap

import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportAddSticker
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.getToolProps

class AddStickerTask(
    private val canvasItemViewModel: CanvasItemViewModel,
    private val context: Context,
    private val stickerPath: String,
    private val drawViewModel: DrawViewModel,
    private val paintBoardViewModel: PaintBoardViewModel,
    private val sharedViewModel: SharedViewModel,
) {
    suspend operator fun invoke() {
        val bitmap: Bitmap? = canvasItemViewModel.getStickerBitmap(
            context,
            stickerPath
        )
        if (bitmap != null) {
            // A selected item takes the new bitmap in place, so no sticker is added and no
            // ReportAddSticker is made on this path.
            if (canvasItemViewModel.selectedItem != null) {
                canvasItemViewModel.updateStickerBitmap(bitmap)
            } else {
                canvasItemViewModel.addSticker(bitmap)

                ReportAddSticker(
                    getToolProps(
                        drawViewModel,
                        paintBoardViewModel,
                        canvasItemViewModel,
                        sharedViewModel
                    )
                )
            }
        } else {
            sharedViewModel.toast(context.getString(R.string.sticker_add_failed))
        }
    }

}
