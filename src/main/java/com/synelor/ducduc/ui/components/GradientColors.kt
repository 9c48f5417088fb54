package com.synelor.ducduc.ui.components

import androidx.compose.ui.graphics.Color

/** 动态渐变边框的默认色环（首尾同色，扫描渐变无接缝） */
val gradientColors = listOf(
    Color(0xFF3CD157),
    Color(0xFFC5F74C),
    Color(0xFF4FC3F7),
    Color(0xFFFF4079),
    Color(0xFF3CD157),
)
