/*
 * Draws a small rounded badge for a template corner, or nothing when the corner is null. The badge
 * color is parsed from the corner's color string, and its label appears in white uppercase on one
 * line.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.top

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.synelor.ducduc.network.response.TemplateCorner
import com.synelor.ducduc.ui.fonts.rubikSemiBold

@Composable
fun TemplateTag(
    corner: TemplateCorner?,
    modifier: Modifier = Modifier.padding(start = 6.dp, top = 6.dp)
) {
    // Returning early emits nothing, so a null corner leaves no empty box in the layout.
    if (corner == null) return

    // Falls back to orange when the color is missing or cannot be parsed
    val backgroundColor = corner.backgroundColor
    val bgColor = if (backgroundColor != null) {
        // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; for example, "#FF0000" gives
        // opaque red.
        try { Color(AndroidColor.parseColor(backgroundColor)) }
        catch (e: Exception) { Color(0xFFFF9E25) }
    } else {
        Color(0xFFFF9E25)
    }

    // zIndex(1f) draws the badge above its siblings in the same parent.
    Box(
        modifier = modifier
            .zIndex(1f)
            .height(18.dp)
            .background(
                color = bgColor,
                shape = RoundedCornerShape(4.dp)
            )
            .padding(horizontal = 6.dp, vertical = 0.dp),
        contentAlignment = Alignment.Center
    ) {
        // A null label becomes empty text, which still leaves a colored pill that is only as wide
        // as its padding.
        Text(
            text = (corner.label ?: "").uppercase(),
            color = Color.White,
            fontSize = 10.sp,
            fontFamily = rubikSemiBold,
            lineHeight = 10.sp,
            maxLines = 1
        )
    }
}
