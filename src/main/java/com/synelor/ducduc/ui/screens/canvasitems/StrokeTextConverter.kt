/*
 * Renders stroked text into a bitmap for export, in the same style as the on-screen StrokeText.
 * StrokeTextConverter resolves the Compose font to a Typeface, picks the pixel scaling, and hands
 * off to renderStrokeText. renderStrokeText measures the lines, builds StaticLayouts for the
 * stroke and the fill, and draws both into a bitmap padded by the stroke width.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import kotlin.math.ceil

/** 文字默认字号（sp） */
const val defaultTextSize = 24

/** 文字默认行高（sp） */
const val defaultLineHeight = 30

/** 描边默认宽度（dp） */
const val defaultStrokeWidth = 2f

/**
 * 把描边文字画成位图，样式同 StrokeText：先画描边再画填充，不自动换行，宽度不超过 width。
 * densityScaleFactor 为 true 时字号、描边按屏幕密度与字体缩放换算成像素，否则按 1 倍。
 */
fun StrokeTextConverter(
    text: String,
    color: Color?,
    strokeColor: Color?,
    fontFamily: FontFamily?,
    textAlign: TextAlign?,
    width: Dp?,
    densityScaleFactor: Boolean,
    context: Context,
): ImageBitmap? {
    val typeface = resolveTypeface(context, fontFamily)
    val metrics = context.resources.displayMetrics
    // Without scaling, one sp or dp counts as one pixel, so 24 sp is 24 px; with density 3 and
    // font scale 1 it is 72 px.
    val density = if (densityScaleFactor) metrics.density else 1f
    val fontScale = if (densityScaleFactor) context.resources.configuration.fontScale else 1f
    // The width is converted with density only: 288 dp at density 3 is 864 px.
    return renderStrokeText(
        text, color, strokeColor, typeface, textAlign,
        maxWidthPx = width?.let { it.value * density },
        density = density, fontScale = fontScale,
    )?.asImageBitmap()
}

/** Compose 字体解析成 Android Typeface；解析不了时用默认字体 */
fun resolveTypeface(context: Context, fontFamily: FontFamily?): Typeface? {
    // A null family, an error or a non-Typeface result gives null, and renderStrokeText then uses
    // Typeface.DEFAULT.
    if (fontFamily == null) return null
    return try {
        createFontFamilyResolver(context).resolve(fontFamily).value as? Typeface
    } catch (e: Exception) {
        null
    }
}

/** 用 StaticLayout 画描边文字，文字为空时返回 null */
internal fun renderStrokeText(
    text: String,
    color: Color?,
    strokeColor: Color?,
    typeface: Typeface?,
    textAlign: TextAlign?,
    maxWidthPx: Float?,
    density: Float = Resources.getSystem().displayMetrics.density,
    fontScale: Float = Resources.getSystem().configuration.fontScale,
): Bitmap? {
    // Only an empty string returns null; whitespace still renders.
    if (text.isEmpty()) return null
    val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = defaultTextSize * density * fontScale
        this.typeface = typeface ?: Typeface.DEFAULT
    }
    val strokeWidthPx = defaultStrokeWidth * density
    val lines = text.split('\n')
    val natural = lines.maxOf { paint.measureText(it) }
    // The box is as wide as the widest explicit line, narrowed to maxWidthPx when that is smaller,
    // and then StaticLayout wraps the longer lines. The width is at least 1 px.
    val layoutWidth = ceil(maxWidthPx?.let { minOf(it, natural) } ?: natural).toInt().coerceAtLeast(1)
    val alignment = when (textAlign) {
        TextAlign.Center -> Layout.Alignment.ALIGN_CENTER
        // ALIGN_OPPOSITE is the right side for left-to-right text; left, start, justify and null
        // all use normal alignment.
        TextAlign.Right, TextAlign.End -> Layout.Alignment.ALIGN_OPPOSITE
        else -> Layout.Alignment.ALIGN_NORMAL
    }
    val fm = paint.fontMetrics
    val lineHeightPx = defaultLineHeight * density * fontScale
    // This extra spacing puts lines about lineHeightPx apart. Ascent is negative, so descent −
    // ascent is the font's own line height.
    val extra = lineHeightPx - (fm.descent - fm.ascent)

    fun layout(p: TextPaint) = StaticLayout.Builder.obtain(text, 0, text.length, p, layoutWidth)
        .setAlignment(alignment)
        .setLineSpacing(extra, 1f)
        .setIncludePad(false)
        .build()

    // The fill is laid out first because its height sizes the bitmap. Stroke and fill share the
    // text, width and metrics, so they break lines the same way.
    val fill = layout(TextPaint(paint).apply { this.color = (color ?: Color.White).toArgb() })
    val pad = ceil(strokeWidthPx).toInt()
    // The stroke width is added on every side so the outline is not cut off: 2 dp at density 3
    // adds 6 px per side.
    val bitmap = Bitmap.createBitmap(layoutWidth + pad * 2, fill.height + pad * 2, Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    canvas.translate(pad.toFloat(), pad.toFloat())
    if (strokeColor != null) {
        val stroke = layout(TextPaint(paint).apply {
            style = Paint.Style.STROKE
            strokeWidth = strokeWidthPx
            strokeJoin = Paint.Join.ROUND
            this.color = strokeColor.toArgb()
        })
        stroke.draw(canvas)
    }
    // The fill is drawn over the stroke and hides the stroke's inner half.
    fill.draw(canvas)
    return bitmap
}
