/*
 * Jumps the pager to a page without animation, suspending until done.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.compose.foundation.pager.PagerState

// 滚动到指定页
suspend fun scrollPagerToPage(pagerState: PagerState, index: Int){
    pagerState.scrollToPage(index)
}
