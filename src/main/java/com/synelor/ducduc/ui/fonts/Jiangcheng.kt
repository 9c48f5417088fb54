package com.synelor.ducduc.ui.fonts

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.synelor.ducduc.R

/**
 * 江城率动黑 - 常规体
 */
val jiangChengLvDongHeiNormal = FontFamily(
    Font(
        resId = R.font.jiangcheng_lvdonghei,
        weight = FontWeight.Normal,
    ),
)

/**
 * 江城率动黑 - 粗体
 */
val jiangChengLvDongHeiBold = FontFamily(
    Font(
        resId = R.font.jiangcheng_lvdonghei,
        weight = FontWeight.Bold,
    ),
)
