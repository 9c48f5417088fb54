/*
 * Suspend block that moves the pager straight to one fixed page, with no scroll animation.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// 切换标签页的操作实现类
private class ScrollToPageAction(
    private val pagerState: PagerState,
    private val page: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        pagerState.scrollToPage(page)
    }
}
