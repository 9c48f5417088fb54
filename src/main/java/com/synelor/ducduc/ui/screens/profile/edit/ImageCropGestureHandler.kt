/*
 * Turns pinch and drag gestures into zoom and pan for an image behind a crop box, writing into
 * Compose state the caller owns. Each event updates the scale first, so the pan bounds worked out
 * next already reflect the new zoom.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.synelor.ducduc.ui.components.board.detectTransformGesturesPro
import com.synelor.ducduc.utils.AspectRatioFitResult

class ImageCropGestureHandler(
    private val scale: MutableFloatState,
    private val fitResult: MutableState<AspectRatioFitResult?>,
    private val cropBoxRect: MutableState<Rect>,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
) : PointerInputEventHandler {
    /**
     * Scale is clamped to 1..5, so a pinch that would shrink the image below its fitted size stops
     * at 1.
     */
    override suspend fun PointerInputScope.invoke() {
        detectTransformGesturesPro(
            onGesture = { _, pan, zoom, _, _, _ ->
                scale.floatValue = (scale.floatValue * zoom).coerceIn(1f, 5f)

                val currentFitResult = fitResult.value
                if (currentFitResult != null) {
                    val scaledWidth = currentFitResult.drawWidth * scale.floatValue
                    val scaledHeight = currentFitResult.drawHeight * scale.floatValue
                    val cropBoxWidth = cropBoxRect.value.right - cropBoxRect.value.left
                    val cropBoxHeight = cropBoxRect.value.bottom - cropBoxRect.value.top

                    // 平移范围为缩放后图片超出裁剪框部分的一半
                    val maxOffsetX = ((scaledWidth - cropBoxWidth) / 2f).coerceAtLeast(0f)
                    // Example: drawWidth 300 at scale 2 gives 600; with a 400-wide box maxOffsetX
                    // is 100, allowing offsets from -100 to 100. An image narrower than the box
                    // gets 0, which pins the offset at 0.
                    val maxOffsetY = ((scaledHeight - cropBoxHeight) / 2f).coerceAtLeast(0f)

                    val newOffsetX = (offsetX.floatValue + pan.x).coerceIn(-maxOffsetX, maxOffsetX)
                    val newOffsetY = (offsetY.floatValue + pan.y).coerceIn(-maxOffsetY, maxOffsetY)

                    offsetX.floatValue = newOffsetX
                    offsetY.floatValue = newOffsetY

                } else {
                    // Until a fit result exists there are no bounds, so the pan accumulates
                    // freely.
                    offsetX.floatValue = offsetX.floatValue + pan.x
                    offsetY.floatValue = offsetY.floatValue + pan.y
                }
            }
        )
    }
}
