/*
 * Draws outlined text in Compose by stacking two Text copies: a stroke-only copy in strokeColor
 * with the filled copy on top. Both copies get the same font, size, alignment and line height, so
 * their glyphs line up. A custom MeasurePolicy places every child at the origin and sizes the
 * layout to the largest child, with the optional width lowering the maximum width. Two previews
 * show the composable and the result of StrokeTextConverter.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import androidx.compose.foundation.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.fonts.dZJianghuZhaoPaiHei
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import kotlin.math.min

/**
 * Null arguments fall back to defaults: white fill, sourceHanMedium, left alignment, normal style
 * and defaultStrokeWidth. An unspecified lineHeight becomes defaultLineHeight.sp. With softWrap
 * off, lines break only at explicit newlines, and textOverflow decides what happens past the
 * width.
 */
@Composable
fun StrokeText(
    text: String="",
    strokeColor: Color? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    color: Color? = Color.White,
    fontSize: TextUnit = defaultTextSize.sp,
    fontFamily: FontFamily? = sourceHanMedium,
    textAlign: TextAlign? = TextAlign.Left,
    width: Dp? = null,
    fontStyle: FontStyle? = null,
    maxLines: Int = Int.MAX_VALUE,
    textOverflow: TextOverflow = TextOverflow.Clip,
    strokeWidth: Float? = defaultStrokeWidth
) {
    val density = LocalDensity.current
    // strokeWidth is read as dp and turned into pixels, so 2f at density 3 gives 6px. The fill is
    // drawn over the stroke, so it covers roughly the inner half of the outline.
    val strokeWidthPx = with(density) { (strokeWidth ?: defaultStrokeWidth).dp.toPx() }

    // Stacks all children at the origin, sized to the largest child and capped by the optional width
    val measurePolicy = remember(width, density) {
        // Keyed on width and density, so the policy is rebuilt only when the cap or the pixel
        // scale changes.
        MeasurePolicy { measurables, constraints ->
            val modifiedConstraints = width?.let {
                // The cap is truncated to whole pixels, so 70.dp at density 2.75 gives 192.5,
                // which becomes 192.
                val widthPx = with(density) { it.toPx().toInt() }
                // min keeps the parent's limit when it is already tighter, so the cap can only
                // narrow and never widen.
                constraints.copy(maxWidth = min(constraints.maxWidth, widthPx))
            } ?: constraints

            // Both copies are measured with identical constraints, so they get the same width and
            // clipping.
            val placeables =
                measurables.map { measurable -> measurable.measure(modifiedConstraints) }
            // The fill Text is always emitted, so this list is never empty and maxOf cannot fail.
            val maxWidth = placeables.maxOf { it.width }
            val maxHeight = placeables.maxOf { it.height }

            // Placing both at (0,0) overlays them, and the stroke copy is drawn first because it
            // comes first in the content.
            layout(maxWidth, maxHeight) {
                placeables.forEach { placeable ->
                    placeable.place(0, 0)
                }
            }
        }
    }

    // The outline text is drawn first, the filled text on top of it
    Layout(
        content = {
            if (strokeColor != null) {
                // This copy is emitted only when strokeColor is non-null, which leaves plain
                // filled text otherwise.
                Text(
                    text = text,
                    overflow = textOverflow,
                    softWrap = false,
                    maxLines = maxLines,
                    style = TextStyle(
                        color = strokeColor,
                        fontSize = fontSize,
                        fontStyle = fontStyle ?: FontStyle.Normal,
                        fontFamily = fontFamily ?: sourceHanMedium,
                        drawStyle = Stroke(
                            width = strokeWidthPx,
                            join = StrokeJoin.Round
                        ),
                        textAlign = textAlign ?: TextAlign.Left,
                        lineHeight = if(lineHeight != TextUnit.Unspecified) lineHeight else defaultLineHeight.sp
                    ),
                )
            }

            Text(
                text = text,
                overflow = textOverflow,
                softWrap = false,
                maxLines = maxLines,
                style = TextStyle(
                    color = color ?: Color.White,
                    fontSize = fontSize,
                    fontStyle = fontStyle ?: FontStyle.Normal,
                    fontFamily = fontFamily ?: sourceHanMedium,
                    textAlign = textAlign ?: TextAlign.Left,
                    lineHeight = if(lineHeight != TextUnit.Unspecified) lineHeight else defaultLineHeight.sp

                ),
            )
        },
        measurePolicy = measurePolicy
    )
}

@Preview
@Composable
fun PreviewTest(){
    // The second positional argument is strokeColor, so this shows black outlines around white
    // text, right-aligned within 70dp.
    StrokeText(text = "描\n边测试文本",Color.Black,color = Color.White, fontFamily = dZJianghuZhaoPaiHei,textAlign = TextAlign.Right,width = 70.dp)
}

@PreviewScreenSizes
@Composable
fun PreviewStrokeTextBitmap(){
    // The converter's result is nullable.
    val textBitmap=StrokeTextConverter(
        text = "描\n边测试文本",
        color = Color.Red,
        strokeColor = Color.Black,
        fontFamily = dZJianghuZhaoPaiHei,
        textAlign = TextAlign.Right,
        width = 70f.dp,
        densityScaleFactor = true,
        context = LocalContext.current
    )
    // The Image is shown only when the converter returns a non-null bitmap.
    textBitmap?.let {
        Image(bitmap = it, contentDescription = "文本图片")
    }

}
