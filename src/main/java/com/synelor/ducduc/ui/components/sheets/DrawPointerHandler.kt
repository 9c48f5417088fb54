/*
 * Turns touch gestures into drawing strokes kept in Compose snapshot state. Each gesture starts a
 * new Path at the first down point, then extends it with lineTo on every moved pointer while press
 * is true, calling updateBitmap after each segment. A lifted pointer saves the open path into
 * paths as PathData with the current stroke width and erase flag, then sets currentPath to null.
 * Lists and flags are shared with the caller, so each write here reaches whatever reads them.
 */
package com.synelor.ducduc.ui.components.sheets

import android.util.DisplayMetrics
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChanged
import com.synelor.ducduc.ui.screens.draw.DrawViewModel

internal class DrawPointerHandler(
    private val forwardPaths: SnapshotStateList<PathData>,
    private val currentPath: MutableState<Path?>,
    private val press: MutableState<Boolean>,
    private val drawViewModel: DrawViewModel,
    private val paths: SnapshotStateList<PathData>,
    private val widthImage: MutableState<Float>,
    private val heightImage: MutableState<Float>,
    private val backgroundBitmap: MutableState<ImageBitmap?>,
    private val globalColor: Long,
    private val metrics: DisplayMetrics,
    private val strokeWidth: MutableState<Float>,
    private val erase: MutableState<Boolean>,
    private val currentBitmap: MutableState<ImageBitmap?>,
    private val version: MutableState<Int>

) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // requireUnconsumed = false lets a stroke start even if another handler already
            // consumed the down event.
            val firstDown = awaitFirstDown(requireUnconsumed = false)

            //borrar future paths
            forwardPaths.clear()


            // A tap with no movement leaves a path holding only this moveTo, and it is still saved
            // when the finger lifts.
            currentPath.value = Path().apply { moveTo(firstDown.position.x, firstDown.position.y) }
            press.value = true
            firstDown.consume()

            // Loop to track the drag
            var event = awaitPointerEvent()
            while (true) {
                event.changes.forEach { change ->
                    if (change.positionChanged() && press.value) {
                        if (currentPath.value != null) {
                            currentPath.value?.lineTo(change.position.x, change.position.y)

                            // The bitmap is updated after every segment, so the stroke shows while
                            // it is still being drawn.
                            updateBitmap(
                                drawViewModel = drawViewModel,
                                currentPaths = paths,
                                widthImage = widthImage,
                                heightImage = heightImage,
                                backgroundBitmap = backgroundBitmap,
                                globalColor = globalColor,
                                metrics = metrics,
                                strokeWidth = strokeWidth,
                                currentPath = currentPath,
                                erase = erase,
                                currentBitmap = currentBitmap,
                                version = version
                            )
                            println("Line to ${change.position.x},${change.position.y}")
                        }

                        // Consuming each moved change stops parent gesture handlers from also
                        // acting on the drag.
                        change.consume()
                    } else {
                        // Only a lifted pointer clears press; a change with no movement (a resting
                        // finger) leaves the stroke following the moving one.
                        if (change.changedToUp()) {
                            press.value = false
                            currentPath.value?.let {
                                // With several fingers down, the first lift saves the stroke and
                                // clears press, so the other fingers draw nothing until the next
                                // gesture.
                                paths.add(PathData(path = it, aux = strokeWidth.value, erase = erase.value))
                                currentPath.value = null
                            }
                        }
                    }
                }

                // For example, with two fingers down and one lifted, not every change is up, so
                // the loop keeps running.
                if (event.changes.all { it.changedToUp() }) break
                event = awaitPointerEvent()
            }
            // A final up change that also moved takes the lineTo branch instead of the save
            // branch, so its stroke is saved here.
            currentPath.value?.let {
                paths.add(PathData(path = it, aux = strokeWidth.value, erase = erase.value))
                currentPath.value = null
                press.value = false
            }
        }
    }
}
