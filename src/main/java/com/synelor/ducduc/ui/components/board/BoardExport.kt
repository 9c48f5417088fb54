/*
 * Renders the board's records into a new bitmap the size of the canvas. A Compose CanvasDrawScope
 * wraps an Android Canvas, so strokes go through the same drawBrushPath call as on screen. The
 * records are copied to a list first, and both passes read that copy. The background pass draws
 * the colour, then the fixed base image, then each background image in its own layer with only
 * later eraser strokes. The stroke pass draws every stroke after the last hard image in one layer.
 */
package com.synelor.ducduc.ui.components.board

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * 把画板导出为画布像素大小的位图，图层顺序与 DrawBoard 相同。
 * withBackground 为 false 时只有笔画（透明底），即涂鸦层；为 true 时含背景色、底图与各背景图。
 */
fun PaintBoardViewModel.exportBitmap(withBackground: Boolean): Bitmap {
    // Before layout the size is 0, and coercing it gives a 1x1 bitmap, since createBitmap rejects
    // zero dimensions.
    val width = canvasWidth.coerceAtLeast(1)
    val height = canvasHeight.coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val w = width.toFloat()
    val h = height.toFloat()
    val snapshot = records.toList()
    val size = Size(w, h)
    val drawScope = CanvasDrawScope()

    fun drawPaths(paths: List<OperationRecord.PathOperation>) {
        // A density of 1 keeps stroke widths in raw pixels, matching the pixel size of the bitmap.
        drawScope.draw(Density(1f), LayoutDirection.Ltr, androidx.compose.ui.graphics.Canvas(canvas), size) {
            paths.forEach { drawBrushPath(it.path, it.properties) }
        }
    }

    if (withBackground) {
        canvas.drawColor(backgroundColor.toArgb())
        immutableBackgroundImageRecord?.let { drawImportedImageOnCanvas(canvas, it.image, w, h) }
        // 每张背景图单独一层，只受它之后的橡皮擦笔画影响
        snapshot.forEachIndexed { index, record ->
            if (record is OperationRecord.BackgroundImageOperation) {
                // Each image and the eraser strokes recorded after it are drawn into a separate
                // layer, then composited over what lies below.
                val layer = canvas.saveLayer(null, null)
                drawImportedImageOnCanvas(canvas, record.image, w, h)
                drawPaths(
                    snapshot.drop(index + 1).filterIsInstance<OperationRecord.PathOperation>()
                        .filter { it.properties.brushType == BrushType.Erase }
                )
                canvas.restoreToCount(layer)
            }
        }
    }

    // 笔画层：最后一张铺满的背景图之前的笔画不再显示
    val lastHardImageIndex = snapshot.indexOfLast {
        it is OperationRecord.BackgroundImageOperation && it.image.hard
    }
    // All strokes, erasers included, go into one layer before being composited over the
    // background.
    val brushLayer = canvas.saveLayer(null, null)
    drawPaths(snapshot.drop(lastHardImageIndex + 1).filterIsInstance<OperationRecord.PathOperation>())
    canvas.restoreToCount(brushLayer)
    return bitmap
}
