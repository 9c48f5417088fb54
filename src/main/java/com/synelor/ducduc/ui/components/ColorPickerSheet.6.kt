package com.synelor.ducduc.ui.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import kotlin.math.max
import kotlin.math.min
import android.graphics.Color as AndroidColor

// Shared buffer for HSV conversions, reused to avoid allocating on every pointer event
private val hsvTempArray = FloatArray(3)

// Maps a point in the spectrum to a color: saturation runs along x, hue along y.
// The alpha of the current color is kept.
private fun updateColorFromOffset(
    offset: Offset,
    size: Size,
    currentColor: Color,
    onColorSelected: (Color) -> Unit
) {
    // Drags past the edges are clamped, keeping saturation within 0..1.
    val saturation = offset.x.coerceIn(0f, size.width) / size.width
    val hue = offset.y.coerceIn(0f, size.height) / size.height
    hsvTempArray[0] = hue * 360f
    hsvTempArray[1] = saturation
    hsvTempArray[2] = 1f
    // HSVToColor yields an opaque color, so copy restores the alpha.
    onColorSelected(Color(AndroidColor.HSVToColor(hsvTempArray)).copy(alpha = currentColor.alpha))
}

// Draws the hue/saturation spectrum in blocks of about 1% of each side instead of per pixel
private fun createSpectrumBitmap(width: Int, height: Int): Bitmap {
    return if (width > 0 && height > 0) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Integer division: a 250 px width gives a step of 2 and 125 columns. Below 200 px the
        // step is 1, one block per pixel.
        val stepX = max(1, width / 100)
        val stepY = max(1, height / 100)
        val hsv = floatArrayOf(0f, 0f, 1f)
        val paint = Paint()
        paint.style = Paint.Style.FILL

        for (y in 0 until height step stepY) {
            for (x in 0 until width step stepX) {
                // Each block takes its top-left corner's color, the same mapping
                // updateColorFromOffset uses.
                hsv[0] = y.toFloat() / height.toFloat() * 360f
                hsv[1] = x.toFloat() / width.toFloat()
                paint.color = AndroidColor.HSVToColor(hsv)
                canvas.drawRect(
                    x.toFloat(),
                    y.toFloat(),
                    min((x + stepX).toFloat(), width.toFloat()),
                    min((y + stepY).toFloat(), height.toFloat()),
                    paint
                )
            }
        }
        bitmap
    } else {
        // createBitmap rejects sizes of zero or less, so an empty layout gets a 1x1 bitmap.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }
}
