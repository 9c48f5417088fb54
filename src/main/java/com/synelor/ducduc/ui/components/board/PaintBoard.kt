/*
 * Stacks the board's three layers and provides the pointer-input helpers that feed the view model.
 * pointerMotionEvents follows the first finger of each gesture for drawing. drawModifier counts
 * fingers; at two or more it drops the stroke in progress and applies zoom and pan to shared
 * state. detectTransformGesturesPro reports pan, zoom and rotation once the motion passes the
 * touch slop. All three accept downs that other handlers have already consumed, so drawing and
 * transforming can watch the same touch.
 */
package com.synelor.ducduc.ui.components.board

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.util.fastAny
import androidx.compose.ui.util.fastForEach
import com.synelor.ducduc.utils.canvasBorderRadius
import kotlin.math.PI
import kotlin.math.abs

/**
 * 画板：底图、笔画层与遮罩层叠在一起
 */
@Composable
fun PaintBoard() {
    // Later children draw on top: strokes over the base board, and the mask over both.
    Box(modifier = Modifier.fillMaxSize()) {
        BackBoard()
        DrawBoard()
        MaskBoard()
    }
}

/** 画板区域：铺满并裁成画布圆角 */
fun Modifier.drawCanvas(): Modifier = this.fillMaxSize().canvasBorderRadius()

/**
 * 单指绘制用的指针事件：按下、移动、抬起分别回调。按下后 [delayAfterDownInMillis] 内的移动不回调，
 * 给第二根手指落下（进入缩放）留出时间。
 */
fun Modifier.pointerMotionEvents(
    onDown: (PointerInputChange) -> Unit = {},
    onMove: (PointerInputChange) -> Unit = {},
    onUp: (PointerInputChange) -> Unit = {},
    delayAfterDownInMillis: Long = 0L,
): Modifier = composed {
    // pointerInput is keyed on Unit and never restarts, so it calls the newest lambdas through
    // these holders.
    val down by rememberUpdatedState(onDown)
    val move by rememberUpdatedState(onMove)
    val up by rememberUpdatedState(onUp)
    this.pointerInput(Unit) {
        awaitEachGesture {
            // Accepting a consumed down lets drawing start even when another handler has already
            // taken it.
            val first = awaitFirstDown(requireUnconsumed = false)
            down(first)
            val pointerId = first.id
            while (true) {
                val event = awaitPointerEvent()
                // If an event no longer carries the tracked finger, the gesture ends without
                // calling onUp.
                val change = event.changes.firstOrNull { it.id == pointerId } ?: break
                // Only the first finger is tracked. Lifting it calls onUp once and ends the
                // gesture, even if other fingers are still down.
                if (!change.pressed) {
                    up(change)
                    break
                }
                // Moves inside the delay are dropped, not queued. For example, with 100 ms a move
                // at 60 ms after down is skipped and one at 120 ms goes through.
                if (change.positionChanged() &&
                    change.uptimeMillis - first.uptimeMillis >= delayAfterDownInMillis
                ) {
                    move(change)
                }
            }
        }
    }
}

/**
 * 画板的多指手势：记录按下的手指数；两指及以上时进入变换，按缩放（1..5 倍）与平移更新画布，
 * 平移不超出放大后多出的范围。单指事件不消费，留给绘制。
 */
fun drawModifier(
    paintBoardViewModel: PaintBoardViewModel,
    pointerCount: MutableState<Int>,
    isTransforming: MutableState<Boolean>,
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    size: MutableState<Size>,
): PointerInputEventHandler = PointerInputEventHandler {
    awaitEachGesture {
        awaitFirstDown(requireUnconsumed = false)
        pointerCount.value = 1
        do {
            val event = awaitPointerEvent()
            val pressed = event.changes.count { it.pressed }
            // Written on every event, so drawing code can see when more than one finger is down.
            pointerCount.value = pressed
            if (pressed >= 2) {
                // Runs once per switch into transform mode. Resetting the event and both positions
                // drops the stroke being drawn.
                if (!isTransforming.value) {
                    // 多指开始：放弃正在画的笔画
                    isTransforming.value = true
                    paintBoardViewModel.motionEvent = MotionEvent.Idle
                    paintBoardViewModel.curPos = Offset.Unspecified
                    paintBoardViewModel.prevPos = Offset.Unspecified
                }
                val zoom = event.calculateZoom()
                val pan = event.calculatePan()
                // For example, scale 4 with a zoom of 1.5 gives 6, which is clamped to 5.
                val newScale = (scale.value * zoom).coerceIn(1f, 5f)
                scale.value = newScale
                // The pan limit is half the extra size that zoom adds. Width 1000 at scale 2
                // allows ±500, and at scale 1 both offsets are forced to 0.
                val maxX = size.value.width * (newScale - 1) / 2
                val maxY = size.value.height * (newScale - 1) / 2
                offsetX.value = (offsetX.value + pan.x).coerceIn(-maxX, maxX)
                offsetY.value = (offsetY.value + pan.y).coerceIn(-maxY, maxY)
                // Only multi-finger moves are consumed. Single-finger events stay unconsumed for
                // drawing.
                event.changes.fastForEach { if (it.positionChanged()) it.consume() }
            }
        } while (event.changes.fastAny { it.pressed })
        // Reset once every finger is up, so the count reads 0 between gestures.
        pointerCount.value = 0
    }
}

/**
 * 变换手势（平移、缩放、旋转），每次变化回调 [onGesture]；[onCenterCalculated] 给出手势开始时的中心点，
 * 全部手指抬起后回调 [onGestureEnd]。
 */
suspend fun PointerInputScope.detectTransformGesturesPro(
    panZoomLock: Boolean = false,
    consume: Boolean = true,
    onCenterCalculated: (Offset) -> Unit = {},
    onGestureStart: (PointerInputChange) -> Unit = {},
    onGesture: (
        centroid: Offset,
        pan: Offset,
        zoom: Float,
        rotation: Float,
        mainPointer: PointerInputChange,
        changes: List<PointerInputChange>
    ) -> Unit,
    onGestureEnd: (PointerInputChange) -> Unit = {},
) {
    awaitEachGesture {
        var rotation = 0f
        var zoom = 1f
        var pan = Offset.Zero
        var pastTouchSlop = false
        val touchSlop = viewConfiguration.touchSlop
        var lockedToPanZoom = false
        var centerReported = false

        // All accumulators and flags above are fresh for each gesture.
        val down = awaitFirstDown(requireUnconsumed = false)
        onGestureStart(down)
        var pointer = down
        var pointerId = down.id

        do {
            val event = awaitPointerEvent()
            // Any consumed change cancels the gesture. The loop then exits and onGestureEnd still
            // runs.
            val canceled = event.changes.fastAny { it.isConsumed }
            if (!canceled) {
                // 主指针抬起时换成仍按着的手指
                val mainPointer = event.changes.firstOrNull { it.id == pointerId }
                    ?: event.changes.first()
                // Once the tracked id is absent, the event's first change is adopted and tracked
                // from then on. The last one seen goes to onGestureEnd.
                pointerId = mainPointer.id
                pointer = mainPointer

                val zoomChange = event.calculateZoom()
                val rotationChange = event.calculateRotation()
                val panChange = event.calculatePan()

                // Before the slop is crossed, motion accumulates across events without being
                // reported.
                if (!pastTouchSlop) {
                    zoom *= zoomChange
                    rotation += rotationChange
                    pan += panChange

                    val centroidSize = event.calculateCentroidSize(useCurrent = false)
                    // Zoom and rotation are turned into pixels of travel at the centroid distance,
                    // so all three compare with touchSlop. For example, zoom 1.1 at 100 px gives
                    // 10 px, and 5 degrees at 100 px gives about 8.7 px.
                    val zoomMotion = abs(1 - zoom) * centroidSize
                    val rotationMotion = abs(rotation * PI.toFloat() * centroidSize / 180f)
                    val panMotion = pan.getDistance()

                    if (zoomMotion > touchSlop || rotationMotion > touchSlop || panMotion > touchSlop) {
                        pastTouchSlop = true
                        // The lock is decided once, when the slop is first crossed. A locked
                        // gesture then reports rotation 0 for the rest of its events.
                        lockedToPanZoom = panZoomLock && rotationMotion < touchSlop
                    }
                }

                if (pastTouchSlop) {
                    val centroid = event.calculateCentroid(useCurrent = false)
                    // Reported once, at the first event past the slop whose centroid is defined.
                    // An unspecified centroid is skipped until a later event gives one.
                    if (!centerReported && centroid != Offset.Unspecified) {
                        onCenterCalculated(centroid)
                        centerReported = true
                    }
                    val effectiveRotation = if (lockedToPanZoom) 0f else rotationChange
                    // Events with no change are not reported. The motion accumulated before the
                    // slop was crossed is not replayed; only the current event's change is sent.
                    if (effectiveRotation != 0f || zoomChange != 1f || panChange != Offset.Zero) {
                        onGesture(centroid, panChange, zoomChange, effectiveRotation, mainPointer, event.changes)
                    }
                    if (consume) {
                        event.changes.fastForEach { if (it.positionChanged()) it.consume() }
                    }
                }
            }
        } while (!canceled && event.changes.fastAny { it.pressed })
        // Called once per gesture, whether it ended by lifting every finger or by cancellation.
        onGestureEnd(pointer)
    }
}
