/*
 * Turns the paint board into base64 images on the generation state and, when asked, requests a
 * generation and stores the result on the newest history record. Bitmap export, scaling, masking
 * and encoding run on Dispatchers.Default. The state fields are written afterwards, before
 * generateImage is called. regenerate in StateObserver calls it with compress set to true unless
 * the status is FREE.
 */
package com.synelor.ducduc.ui.screens.draw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.components.board.exportBitmap
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.utils.bitmapToBase64String
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

// 生成请求用的图片最长边
private const val COMPRESSED_MAX_SIDE = 768

/**
 * 截取画板：涂鸦层写入 graffiti，整幅画面写入 allContent；局部重绘时笔画层与其遮罩写入 stroke / strokeMask。
 * compress 为 true 时图片按生成尺寸压缩，并以当前画面请求生成（自由涂鸦模式不生成，涂鸦即作品），
 * 生成结果同时记到最后一步操作上，撤销、重做时据此恢复作品。
 */
@Suppress("UNUSED_PARAMETER")
suspend fun captureAndProcessImage(
    paintBoardViewModel: PaintBoardViewModel,
    drawViewModel: DrawViewModel,
    canvasItemViewModel: CanvasItemViewModel,
    sharedViewModel: SharedViewModel,
    compress: Boolean,
) {
    val generationState = drawViewModel.generationState
    val local = generationState.generateStatus == GenerateStatus.LOCAL
    // Both exports are scaled by the same rule, so the stroke layer and the full picture keep the
    // same size.
    val images = withContext(Dispatchers.Default) {
        val graffiti = paintBoardViewModel.exportBitmap(withBackground = false).scaledIf(compress)
        val allContent = paintBoardViewModel.exportBitmap(withBackground = true).scaledIf(compress)
        // The mask is built only in LOCAL status, from the already scaled layer, so it matches
        // that layer's size.
        val mask = if (local) strokeMaskOf(graffiti) else null
        Triple(
            bitmapToBase64String(graffiti),
            bitmapToBase64String(allContent),
            mask?.let { bitmapToBase64String(it) }
        )
    }
    generationState.graffiti = images.first
    generationState.allContent = images.second
    // In LOCAL status the stroke layer is the same string as graffiti. In every other status it is
    // cleared.
    generationState.stroke = if (local) images.first else null
    generationState.strokeMask = images.third

    // When compress is false, or the status is FREE, the capture is stored but nothing is
    // generated.
    if (compress && generationState.generateStatus != GenerateStatus.FREE) {
        // The last record is taken before the call. The result therefore lands on the step that
        // was newest when generation started, even if strokes are added while it runs.
        val lastRecord = paintBoardViewModel.records.lastOrNull()
        val response = drawViewModel.generateImage()
        // A null response leaves needGenerate and the record as they were.
        if (response != null) {
            generationState.needGenerate = false
            lastRecord?.artwork = response.image
            lastRecord?.seed = response.seed
        }
    }
}

/**
 * Returns the same bitmap when compress is false or the longest side is already 768 or less.
 * Otherwise both sides shrink by one factor. For example, 1536×2048 uses 768/2048 = 0.375 and
 * becomes 576×768.
 */
private fun Bitmap.scaledIf(compress: Boolean): Bitmap {
    val longest = max(width, height)
    if (!compress || longest <= COMPRESSED_MAX_SIDE) return this
    val ratio = COMPRESSED_MAX_SIDE.toFloat() / longest
    // Each side is kept at 1 pixel or more, because createScaledBitmap rejects a zero width or
    // height.
    return Bitmap.createScaledBitmap(
        this,
        (width * ratio).toInt().coerceAtLeast(1),
        (height * ratio).toInt().coerceAtLeast(1),
        true
    )
}

/** 笔画的黑白遮罩：笔画处为黑，其余为白（按透明度换算） */
private fun strokeMaskOf(strokes: Bitmap): Bitmap {
    // The mask is a new ARGB_8888 bitmap with the stroke layer's size, filled by drawing the
    // strokes through the colour filter.
    val mask = Bitmap.createBitmap(strokes.width, strokes.height, Bitmap.Config.ARGB_8888)
    val paint = Paint().apply {
        colorFilter = ColorMatrixColorFilter(android.graphics.ColorMatrix(alphaToBlackWhiteMatrix.values))
    }
    Canvas(mask).drawBitmap(strokes, 0f, 0f, paint)
    return mask
}
