/*
 * Holds a pager state and a fixed page index; invoking it jumps to that page without animation.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * 滚动到对应页面
 */
private class ScrollToPageAction(
    private val pagerState: PagerState,
    private val index: Int
) {
     suspend operator fun invoke(scope: CoroutineScope) {
        pagerState.scrollToPage(index)
    }
}
