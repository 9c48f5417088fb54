package com.synelor.ducduc.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

// Colour spectrum: x maps to saturation, y maps to hue; a selector marks the chosen colour
// and can be dragged or tapped.
@Composable
private fun SpectrumView(
    selectedColor: Color,
    onColorSelected: (Color) -> Unit
) {
    val canvasSize = remember { mutableStateOf(Size.Zero) }
    val selectedPosition = remember { mutableStateOf<Offset?>(null) }
    // Reused buffer that colorToHSV fills on each sync: hue in 0..360, saturation and value in
    // 0..1.
    val hsvValues = remember { FloatArray(3) }

    // Sync position when selectedColor or canvasSize changes
    val size = canvasSize.value
    // Reruns when the colour or the measured size changes. Before the first layout the size is
    // zero, so no marker is placed. Brightness is ignored, so colours that differ only in value
    // share a point. For example, hue 180 and saturation 0.5 on a 400x260 canvas give (200, 130).
    androidx.compose.runtime.LaunchedEffect(selectedColor, size) {
        val s = canvasSize.value
        if (s.width > 0 && s.height > 0) {
            android.graphics.Color.colorToHSV(selectedColor.toArgb(), hsvValues)
            val x = hsvValues[1] * s.width
            val y = hsvValues[0] / 360f * s.height
            selectedPosition.value = Offset(x, y)
        }
    }

    // The rounded clip also trims the half of the marker that falls outside when the point lies on
    // an edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(260.dp)
            .clip(RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // Rebuilt at each new canvas size. It stays null until the canvas has a non-zero size, so
        // nothing is drawn before the first layout.
        val bitmapState = produceState<android.graphics.Bitmap?>(initialValue = null, key1 = canvasSize.value) {
            val s = canvasSize.value
            if (s.width > 0 && s.height > 0) {
                value = createSpectrumBitmap(s.width.toInt(), s.height.toInt())
            }
        }

        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { coordinates ->
                    val size = Size(coordinates.size.width.toFloat(), coordinates.size.height.toFloat())
                    if (canvasSize.value != size) {
                        canvasSize.value = size
                    }
                }
                .pointerInput(Unit) {
                    // A drag can leave the canvas, so each position is clamped to its bounds. This
                    // keeps the marker, and the offset passed on, inside the spectrum.
                    detectDragGestures(
                        onDragStart = { position ->
                            val cx = position.x.coerceIn(0f, this@pointerInput.size.width.toFloat())
                            val cy = position.y.coerceIn(0f, this@pointerInput.size.height.toFloat())
                            val safePos = Offset(cx, cy)
                            updateColorFromOffset(
                                safePos,
                                Size(this@pointerInput.size.width.toFloat(), this@pointerInput.size.height.toFloat()),
                                selectedColor,
                                onColorSelected
                            )
                            selectedPosition.value = safePos
                        },
                        onDrag = { change, _ ->
                            change.consume()
                            val position = change.position
                            val cx = position.x.coerceIn(0f, this@pointerInput.size.width.toFloat())
                            val cy = position.y.coerceIn(0f, this@pointerInput.size.height.toFloat())
                            val safePos = Offset(cx, cy)
                            updateColorFromOffset(
                                safePos,
                                Size(this@pointerInput.size.width.toFloat(), this@pointerInput.size.height.toFloat()),
                                selectedColor,
                                onColorSelected
                            )
                            selectedPosition.value = safePos
                        }
                    )
                }
                .pointerInput(Unit) {
                    // Separate detector, because the drag detector reports nothing for a press
                    // that never moves.
                    detectTapGestures(onTap = { position ->
                        val cx = position.x.coerceIn(0f, this@pointerInput.size.width.toFloat())
                        val cy = position.y.coerceIn(0f, this@pointerInput.size.height.toFloat())
                        val safePos = Offset(cx, cy)
                        updateColorFromOffset(
                            safePos,
                            Size(this@pointerInput.size.width.toFloat(), this@pointerInput.size.height.toFloat()),
                            selectedColor,
                            onColorSelected
                        )
                        selectedPosition.value = safePos
                    })
                }
        ) {
            // Draws nothing until the bitmap exists.
            bitmapState.value?.let { bitmap ->
                drawImage(bitmap.asImageBitmap())
            }
        }

        // Selection indicator overlay
        selectedPosition.value?.let { pos ->
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .offset {
                        // Shifts by half of 24dp so the ring is centred on the point rather than
                        // hanging from its top-left corner.
                        androidx.compose.ui.unit.IntOffset(
                            (pos.x - 12.dp.toPx()).toInt(),
                            (pos.y - 12.dp.toPx()).toInt()
                        )
                    }
                    .border(2.dp, Color.White, CircleShape)
            )
            // Drawn after the ring, so it sits on top. At 20dp it fills the space inside the 2dp
            // border.
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .offset {
                        androidx.compose.ui.unit.IntOffset(
                            (pos.x - 10.dp.toPx()).toInt(),
                            (pos.y - 10.dp.toPx()).toInt()
                        )
                    }
                    .background(selectedColor, CircleShape)
            )
        }
    }
}
