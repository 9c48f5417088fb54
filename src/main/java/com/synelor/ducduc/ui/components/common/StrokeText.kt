/*
 * Draws a string as outlined lettering: a Compose Canvas fills the box set by the modifier, and
 * its draw lambda builds an Android Paint, centers the text and paints it twice, first as a stroke
 * and then as a fill on top. The typeface comes from createTypefaceSafely, which turns the Compose
 * weight and style into an Android style through getStyleInt.
 */
package com.synelor.ducduc.ui.components.common

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun StrokeText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 16.sp,
    fontFamily: FontFamily? = null,
    fontStyle: FontStyle = FontStyle.Normal,
    fontWeight: FontWeight? = null,
    fillColor: Color,
    strokeColor: Color = Color.White,
    strokeWidth: Float = 4f
) {
    val context = LocalContext.current

    Box(modifier = modifier) {
        // The canvas only matches the Box, which has no other content to size it, so the modifier
        // must give the area the text is centered in. The draw lambda is remembered against every
        // input, so changing any of them builds a new one.
        Canvas(
            modifier = Modifier.matchParentSize(),
            onDraw = remember<DrawScope.() -> Unit>(fontSize, context, fontFamily, fontWeight, fontStyle, strokeWidth, strokeColor, text, fillColor) {
                {
                    // A new Paint and typeface are built on each draw pass, and the text is drawn
                    // on one line with no wrapping.
                    drawIntoCanvas { canvas ->
                        val paint = Paint().apply {
                            isAntiAlias = true
                            textSize = fontSize.toPx()
                            // With center alignment, x marks the horizontal middle of the text
                            // rather than its left edge.
                            textAlign = Paint.Align.CENTER
                            typeface = createTypefaceSafely(context, fontFamily, fontWeight, fontStyle)
                        }

                        val x = size.width / 2f
                        // Ascent is negative and descent positive, so this centers the glyph box
                        // vertically: with ascent -30 and descent 10, y = height / 2 + 10.
                        val y = size.height / 2f - ((paint.ascent() + paint.descent()) / 2)

                        val nativeCanvas = canvas.nativeCanvas

                        // Draw stroke layer
                        paint.style = Paint.Style.STROKE
                        // The stroke straddles each glyph outline, so the fill drawn next covers
                        // its inner half; the default width of 4 px leaves about 2 px of visible
                        // outline.
                        paint.strokeWidth = strokeWidth
                        paint.color = strokeColor.toArgb()
                        nativeCanvas.drawText(text, x, y, paint)

                        // Draw fill layer
                        paint.style = Paint.Style.FILL
                        // The same Paint, x and y are reused, so both layers line up exactly.
                        paint.color = fillColor.toArgb()
                        nativeCanvas.drawText(text, x, y, paint)
                    }
                }
            }
        )
    }
}

/**
 * Creates a Typeface, falling back to the system default font if the asset cannot be loaded.
 */
private fun createTypefaceSafely(
    context: Context,
    fontFamily: FontFamily?,
    fontWeight: FontWeight?,
    fontStyle: FontStyle
): Typeface {
    // Any non-default font family uses the bundled font asset
    if (fontFamily != null && fontFamily != FontFamily.Default) {
        return try {
            // Any family other than null or Default loads this one asset, whatever fonts the
            // family holds; if loading throws, the default typeface with the derived style is used
            // instead.
            Typeface.createFromAsset(context.assets, "fonts/rubik_semi_italic.ttf")
        } catch (e: Exception) {
            // If asset loading fails, fall back to system font
            Typeface.create(Typeface.DEFAULT, getStyleInt(fontWeight, fontStyle))
        }
    } else {
        // Use system default typeface with appropriate style
        return Typeface.create(Typeface.DEFAULT, getStyleInt(fontWeight, fontStyle))
    }
}

/**
 * Converts Compose font weight and style to Android Typeface style int
 */
private fun getStyleInt(fontWeight: FontWeight?, fontStyle: FontStyle): Int {
    // Null weight counts as Normal (400), and only 700 or more counts as bold, so SemiBold (600)
    // draws as regular weight.
    val isBold = (fontWeight ?: FontWeight.Normal).weight >= FontWeight.Bold.weight
    val isItalic = fontStyle == FontStyle.Italic

    return when {
        isBold && isItalic -> Typeface.BOLD_ITALIC
        isBold -> Typeface.BOLD
        isItalic -> Typeface.ITALIC
        else -> Typeface.NORMAL
    }
}
