/*
 * Enumerates the crop frame shapes a caller can choose between.
 */
package com.synelor.ducduc.ui.screens.profile.edit

/**
 * 裁剪框比例（宽:高）：自由、1:1、4:3 横图、3:4 竖图
 */
enum class AspectRatio {
    FREE,
    SQUARE,
    LANDSCAPE,
    PORTRAIT,
}
