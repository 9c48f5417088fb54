/*
 * Replays the canvas items onto any Canvas, such as an export bitmap. Item coordinates are in
 * CanvasView pixels (canvasSize) and get rescaled to the target's size. For each item, the painter
 * saves the native canvas, maps it into canvas-view space, moves to the item's center, rotates and
 * scales. It then draws the sticker bitmap or the rendered text centered on that point and
 * restores. Because of the restore, one item's transform never leaks into the next. Stickers can
 * be left out through showStickers.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.nativeCanvas

/**
 * 把画布元素画到任意大小的画布上：元素坐标以 canvasSize（CanvasView 像素大小）为准，
 * 按目标画布与它的比例缩放，所以导出的图与屏幕上看到的一致。
 */
class CanvasItemPainter(
    private val items: List<CanvasItem>,
    private val canvasSize: Offset,
    private val showStickers: Boolean = true,
) {
    fun outputCanvas(canvas: Canvas) {
        // An empty or negative size draws nothing, which also avoids dividing by zero below.
        if (canvasSize.x <= 0f || canvasSize.y <= 0f) return
        val native = canvas.nativeCanvas
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // Uses the system display density, not a specific context's, to turn dp into pixels.
        val density = Resources.getSystem().displayMetrics.density
        items.forEach { item ->
            native.save()
            // Example: canvasSize 1080×1920 onto a 540×960 canvas scales by 0.5 on each axis. An
            // item centered at (540, 960) then lands at (270, 480).
            native.scale(native.width / canvasSize.x, native.height / canvasSize.y)
            native.translate(item.center.x, item.center.y)
            native.rotate(item.rotation)
            native.scale(item.scale, item.scale)
            when (item) {
                is CanvasItem.StickerItem -> {
                    val bitmap = item.bitmap
                    // A sticker is skipped when stickers are hidden, it has no bitmap, or its
                    // width is still 0.
                    if (showStickers && bitmap != null && item.width > 0f) {
                        // The flip comes after rotation and scale, so it mirrors the sticker about
                        // its own vertical axis.
                        if (item.flipped) native.scale(-1f, 1f)
                        native.drawBitmap(
                            bitmap.asAndroidBitmap(), null,
                            RectF(-item.width / 2f, -item.height / 2f, item.width / 2f, item.height / 2f),
                            paint
                        )
                    }
                }
                is CanvasItem.TextItem -> {
                    // maxWidth is converted from dp to px with the same density; for example 280dp
                    // at density 3 gives 840px. A null result draws nothing.
                    renderStrokeText(
                        item.text, item.color, item.strokeColor, item.typeface, item.alignment,
                        maxWidthPx = item.maxWidth.value * density,
                        density = density,
                    )?.let { text ->
                        native.drawBitmap(text, -text.width / 2f, -text.height / 2f, paint)
                        // The text bitmap is recycled right after drawing, so it must not be kept
                        // anywhere else.
                        text.recycle()
                    }
                }
            }
            native.restore()
        }
    }
}
