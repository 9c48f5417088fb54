/*
 * Gives each tab id one staggered-grid scroll state, stored in the view model's map, so a tab
 * keeps its position.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.runtime.Composable

/**
 * 每个 Tab 一个列表滚动状态：第一次取某个 Tab 时把本次组合记住的状态存进 tabScrollStatesMap，
 * 之后都返回存下的那一个，切回 Tab 时位置不丢。
 */
@Composable
fun RecommendViewModel.getScrollStateForTab(tabId: String): LazyStaggeredGridState {
    // Called on every composition to follow remember rules; the value is dropped once the tab
    // already has a stored state.
    val remembered = rememberLazyStaggeredGridState()
    return tabScrollStatesMap.getOrPut(tabId) { remembered }
}
