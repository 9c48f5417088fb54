package com.synelor.ducduc.ui.screens.recommend

/**
 * 首页动态Tab：title 为展示文案，id 与 value 均取自 Tab 的 code，pullType 决定拉取哪类列表
 * （newest / follow / 其他走推荐），isDefault 标记首次进入时选中的 Tab。
 */
data class RecommendTabItem(
    val title: String,
    val id: String,
    val value: String,
    val pullType: String,
    val isDefault: Boolean,
)
