package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.foundation.pager.PagerState

/**
 * Scrolls to a specific page in the pager.
 * 
 * @param pagerState The state of the pager
 * @param targetPage The target page to scroll to
 */
suspend fun scrollToPage(pagerState: PagerState, targetPage: Int) {
    // Jumps straight to targetPage without animation, unlike animateScrollToPage.
    pagerState.scrollToPage(targetPage)
}
