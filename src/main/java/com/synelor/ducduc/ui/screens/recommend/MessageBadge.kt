/*
 * Draws an unread-count pill with white text on a fully rounded highlight background. Nothing is
 * composed for zero or negative counts.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.theme.textHightLightColor

/**
 * 未读数红点：count 不大于 0 时不显示，超过 99 显示 "99+"。
 */
@Composable
fun MessageBadge(count: Int, modifier: Modifier = Modifier) {
    // Returning before the Box means a zero count takes no layout space, so callers need no
    // visibility check of their own.
    if (count <= 0) return
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = 13.dp, minHeight = 13.dp)
            .background(textHightLightColor, RoundedCornerShape(50))
            .padding(horizontal = 3.dp),
        contentAlignment = Alignment.Center
    ) {
        // Example: 7 shows "7" and 100 shows "99+". The 13dp minimum keeps a single digit round,
        // while longer text stretches the pill sideways.
        Text(
            text = if (count > 99) "99+" else count.toString(),
            color = Color.White,
            fontSize = 9.sp,
            lineHeight = 9.sp,
            fontFamily = rubikMedium
        )
    }
}
