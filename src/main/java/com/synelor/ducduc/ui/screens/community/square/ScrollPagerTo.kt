/*
 * Suspends while jumping the pager straight to the given page without animation.
 */
package com.synelor.ducduc.ui.screens.community.square

import androidx.compose.foundation.pager.PagerState

suspend fun scrollPagerTo(pagerState: PagerState, index: Int) {
    pagerState.scrollToPage(index)
}
