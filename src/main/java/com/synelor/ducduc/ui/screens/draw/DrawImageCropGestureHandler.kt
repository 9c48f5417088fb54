/*
 * Builds a pointer handler that turns multi-touch transform gestures into writes on shared scale,
 * rotation and offset states. Zoom is multiplied in and clamped, rotation accumulates, and panning
 * is bounded only when the image sits at exactly unit scale with no rotation.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler

import com.synelor.ducduc.ui.components.board.detectTransformGesturesPro
import com.synelor.ducduc.utils.AspectRatioFitResult

internal fun drawImageCropGestureHandler(
    scale: MutableState<Float>,
    rotation: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    fitResult: MutableState<AspectRatioFitResult?>,
    cropBoxRect: MutableState<Rect>
): PointerInputEventHandler {
    return PointerInputEventHandler {
        detectTransformGesturesPro(
            onGesture = { _, pan, zoom, rotationChange, _, _ ->
                scale.value = (scale.value * zoom).coerceIn(0.25f, 5f)
                // At identity zoom and rotation, keep the image covering the crop box
                if (scale.value == 1f && rotation.value == 0f && fitResult.value != null) {
                    // The bound is half the difference between the drawn image size and the crop
                    // box size, using the scale already updated by this gesture. For example,
                    // drawWidth 1200 and a crop box 800 wide give horizontalMovement 200, so
                    // offsetX stays within -200..200. A drawn size smaller than the box gives 0
                    // and pins the offset there.
                    val fit = fitResult.value!!
                    val scaledWidth = fit.drawWidth * scale.value
                    val scaledHeight = fit.drawHeight * scale.value
                    val horizontalMovement = ((scaledWidth - (cropBoxRect.value.right - cropBoxRect.value.left)) / 2).coerceAtLeast(0f)
                    val verticalMovement = ((scaledHeight - (cropBoxRect.value.bottom - cropBoxRect.value.top)) / 2).coerceAtLeast(0f)
                    offsetX.value = (offsetX.value + pan.x).coerceIn(-horizontalMovement, horizontalMovement)
                    offsetY.value = (offsetY.value + pan.y).coerceIn(-verticalMovement, verticalMovement)
                } else {
                    // At any other scale or angle, panning is not bounded.
                    offsetX.value += pan.x
                    offsetY.value += pan.y
                }
                rotation.value = (rotation.value + rotationChange) % 360
            }
        )
    }
}
