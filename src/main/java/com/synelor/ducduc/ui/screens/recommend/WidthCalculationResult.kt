package com.synelor.ducduc.ui.screens.recommend

/**
 * calculateWidths 的结果（单位 dp）：可用内容宽度、4:3 图宽（含间距）与 1:1 图宽。
 */
data class WidthCalculationResult(
    val contentWidth: Float,
    val image4x3: Float,
    val math1x1: Float,
)
