/*
 * Draws a white progress ring with its percentage underneath, both centred in the space the
 * modifier gives. One clamped value feeds both the ring and the label, so they always agree.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.fonts.rubikMedium

/**
 * AI 元素生成中的进度：圆环加百分比。
 * [elementProgress] 为开始时的进度，[downloadProgress] 为当前（模拟）进度，显示两者较大者；
 * 圆环边长为宽高较小者乘以 [progressSize]（宽高为 0 时取可用空间），[desSize] 为圆环与文字的间距。
 */
@Composable
fun CircularProgressWithText(
    elementProgress: Int,
    downloadProgress: Int,
    width: Dp,
    height: Dp,
    desSize: Dp,
    textSize: TextUnit,
    progressSize: Float,
    modifier: Modifier = Modifier
) {
    // The larger of the two inputs wins and is clamped to 0..100. For example, 40 and 120 give
    // 100, so the ring is full and the label reads 100%.
    val progress = maxOf(elementProgress, downloadProgress).coerceIn(0, 100)
    BoxWithConstraints(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // A width or height of 0.dp or less falls back to the box's measured maximum. Callers can
        // pass 0.dp to size from the layout.
        val w = if (width > 0.dp) width else maxWidth
        val h = if (height > 0.dp) height else maxHeight
        // Worked example: width 200.dp, height 150.dp and progressSize 1f give 150 × 1 × 0.6 =
        // 90.dp for the ring.
        val ringSize = minOf(w, h) * progressSize * 0.6f
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // A progress of 45 fills 0.45 of the ring over a white track at 30% alpha.
            CircularProgressIndicator(
                progress = { progress / 100f },
                modifier = Modifier.size(ringSize),
                color = Color.White,
                trackColor = Color.White.copy(alpha = 0.3f),
                strokeWidth = 3.dp
            )
            // desSize is the gap between ring and label. The label's lineHeight equals its
            // fontSize, so it adds no extra leading.
            Spacer(Modifier.height(desSize))
            Text(
                text = "$progress%",
                color = Color.White,
                fontSize = textSize,
                lineHeight = textSize,
                fontFamily = rubikMedium
            )
        }
    }
}
