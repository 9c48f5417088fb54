/*
 * Renders one lazy-list row by handing its title, background color and index to
 * SimpleContentListItem.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 列表项：按下标渲染一个简单内容项
 */
@Composable
private fun LazyItemScope.Content(title: String, bgColor: Color, it: Int) {
    SimpleContentListItem(title, bgColor, it)
}
