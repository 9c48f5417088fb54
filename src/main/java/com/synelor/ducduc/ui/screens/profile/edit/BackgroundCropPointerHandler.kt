/*
 * Turns multi-touch transform gestures into zoom and pan for a background image shown under a crop
 * box. On each gesture event the shared scale is multiplied and clamped first. The accumulated
 * offset is then clamped so the scaled image cannot move past the crop box edges. The states are
 * plain MutableState values that the crop screen reads. Until a fit result exists, pan is added
 * without limits, and the gesture's rotation is not used here.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler

import com.synelor.ducduc.ui.components.board.detectTransformGesturesPro
import com.synelor.ducduc.utils.AspectRatioFitResult

/**
 * 输入: scaleState, fitResultState, cropBoxRectState, offsetXState, offsetYState
 * 输出: PointerInputEventHandler
 * 作用: 背景裁剪手势处理器，支持缩放和拖动，拖动范围受裁剪框限制
 */
fun backgroundCropPointerHandler(
    scaleState: MutableState<Float>,
    fitResultState: MutableState<AspectRatioFitResult?>,
    cropBoxRectState: MutableState<Rect>,
    offsetXState: MutableState<Float>,
    offsetYState: MutableState<Float>
): PointerInputEventHandler = PointerInputEventHandler {
    detectTransformGesturesPro(
        onGesture = { centroid, pan, zoom, rotation, mainPointer, changes ->
            // 更新缩放（放大模式）
            var newScale = scaleState.value * zoom
            // 限制最小缩放为1，最大缩放为5
            newScale = newScale.coerceIn(1f, 5f)
            scaleState.value = newScale

            // 使用 fitResult 和 cropBoxRect 计算拖动边界
            val fitResult = fitResultState.value
            if (fitResult != null) {
                // Size of the image as drawn at the newly clamped scale, so the bounds follow the
                // zoom from this same event.
                val scaledWidth = fitResult.drawWidth * newScale
                val scaledHeight = fitResult.drawHeight * newScale

                // 计算裁剪框的尺寸
                val cropBox = cropBoxRectState.value
                val cropBoxWidth = cropBox.right - cropBox.left
                val cropBoxHeight = cropBox.bottom - cropBox.top

                // 最大可以移动到让边框边缘对准图片边缘
                val maxOffsetX = ((scaledWidth - cropBoxWidth) / 2f).coerceAtLeast(0f)
                // Example: drawWidth 400 at scale 1.5 gives 600, and with a 500-wide box
                // maxOffsetX is 50, giving a range of -50 to 50. An image narrower than the box
                // gets 0, which pins it.
                val maxOffsetY = ((scaledHeight - cropBoxHeight) / 2f).coerceAtLeast(0f)

                var movedX = offsetXState.value + pan.x
                var movedY = offsetYState.value + pan.y

                // 限制移动范围
                movedX = movedX.coerceIn(-maxOffsetX, maxOffsetX)
                // Zooming out shrinks the range, so any earlier offset is pulled back inside it on
                // the same event.
                movedY = movedY.coerceIn(-maxOffsetY, maxOffsetY)

                offsetXState.value = movedX
                offsetYState.value = movedY
            } else {
                // 如果还没有初始化，使用简单的偏移累加
                offsetXState.value += pan.x
                // These offsets stay unbounded until a later gesture runs with a non-null fit
                // result.
                offsetYState.value += pan.y
            }
        }
    )
}
