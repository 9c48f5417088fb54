/*
 * Jumps the pager to a page index at once, with no scroll animation.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.pager.PagerState

suspend fun pagerScroll(pagerState: PagerState, index: Int) {

    pagerState.scrollToPage(index)
}
