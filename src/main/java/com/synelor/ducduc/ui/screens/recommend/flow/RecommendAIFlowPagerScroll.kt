/*
 * Animates the pager to the given page, suspending until the scroll animation ends.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
