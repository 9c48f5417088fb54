package com.synelor.ducduc.ui

import androidx.compose.ui.unit.Dp

/** 整个页面内容区的内边距（如横屏或折叠屏下左右留白） */
data class LayoutPadding(
    val left: Dp,
    val top: Dp,
    val right: Dp,
    val bottom: Dp,
)
