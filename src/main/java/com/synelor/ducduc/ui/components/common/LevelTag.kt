/*
 * Draws a small level badge: the text "Lv." plus the level number, in bold white, on a 10dp-high
 * strip filled with a horizontal gradient built from the model's theme colors. A null model shows
 * level 0 in gray.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.network.model.LevelModel
import com.synelor.ducduc.utils.toColorIntOrNull

@Composable
fun LevelTag(
    model: LevelModel?,
    modifier: Modifier = Modifier
) {
    val level = model?.level ?: 0
    val themeColors = model?.style?.themeColors ?: emptyList()

    // Gray gradient when no theme colors; unparseable colors fall back to gray
    val gradientColors = when {
        themeColors.isEmpty() -> {
            listOf(Color(0xFF888888), Color(0xFF666666))
        }

        // A single color is listed twice so the brush gets two stops, which draws as a solid fill.
        themeColors.size == 1 -> {
            val color = Color((themeColors.first().toColorIntOrNull() ?: 0xFF888888))
            listOf(color, color)
        }

        else -> {
            // Each entry is converted on its own, so one bad entry turns gray at its place while
            // the others keep their colors.
            themeColors.map { Color((it.toColorIntOrNull() ?: 0xFF888888)) }
        }
    }

    // The padding comes after the background, so the gradient also covers the 5dp margins on each
    // side.
    Box(
        modifier = modifier
            .height(10.dp)
            .wrapContentWidth()
            .background(
                brush = Brush.horizontalGradient(gradientColors),
            )
            .padding(horizontal = 5.dp),
        contentAlignment = Alignment.Center
    ) {
        // The 10sp line height fills the 10dp strip, and the small upward offset moves the glyphs
        // closer to its vertical center.
        Text(
            text = "Lv.$level",
            modifier = Modifier.offset(y = (-0.3).dp),
            color = Color.White,
            fontSize = 8.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 10.sp
        )
    }
}
