package com.synelor.ducduc.ui.screens.recommend

import com.synelor.ducduc.network.response.TabItem

/**
 * 分页信息类
 * @param mainTab 主Tab
 * @param subTab 子Tab，可为null
 */
data class PageInfo(
    val mainTab: RecommendTabItem,
    val subTab: TabItem? = null
)
