/*
 * Two horizontal dividers that differ only in default colour and thickness: a 0.5 dp hairline and
 * a 3.5 dp band.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.theme.BGGrayColor

/**
 *  通用分割线
 */
@Composable
fun NormalDivider(color: Color = Color(0x19101010)) {
    HorizontalDivider(
        thickness = 0.5.dp,  // 分割线厚度
        color = color        // 浅灰色分割线
    )
}

/**
 * The thick band defaults to the theme's background gray.
 */
@Composable
fun BigDivider(color: Color = BGGrayColor) {
    HorizontalDivider(
        thickness = 3.5.dp,  // 分割线厚度
        color = color        // 浅灰色分割线
    )
}
