/*
 * Draws a full-width, tonal confirm button for the user guide screens, with fixed brand colors.
 * The caller supplies the label, the click handler and the enabled state, and can pass a modifier
 * that is applied before the built-in sizing.
 */
package com.synelor.ducduc.ui.screens.userguide.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 引导页面底部确认按钮组件
 * @param onClick 点击回调函数
 * @param modifier 用于自定义按钮外部布局
 * @param enabled 控制按钮是否可点击
 * @param text 按钮显示的文本
 */
@Composable
fun UserGuideConfirmButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    text: String
) {
    // Padding comes before height, so the 56dp height applies inside the padding, and the button
    // takes 56 + 16 + 16 = 88dp vertically. When disabled, both the conditional container color
    // and disabledContainerColor resolve to 0xFF444444.
    FilledTonalButton(
        onClick = { onClick() },
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp)
            .height(56.dp),
        enabled = enabled,
        colors = ButtonDefaults.filledTonalButtonColors(
            containerColor = if (enabled) Color(0xFFC5FF00) else Color(0xFF444444),
            contentColor = Color.Black,
            disabledContainerColor = Color(0xFF444444),
            disabledContentColor = Color(0xFF888888)
        )
    ) {
        // The label is fixed at 16sp bold. Its color comes from the button's content colors: black
        // when enabled and 0xFF888888 when disabled.
        Text(
            text = text,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
