package com.synelor.ducduc.ui.components

import androidx.compose.ui.graphics.Color

/**
 * 屏幕取色结果：取到的颜色和它在截图上的像素坐标。
 */
data class ScreenColorInfo(
    val color: Color,
    val pixelX: Int,
    val pixelY: Int,
)
