/*
 * Jumps the pager to the page fixed at construction, without animating; call it from a coroutine.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.pager.PagerState

internal class TemplatePageScroller(private val pagerState: PagerState, private val page: Int) {
    suspend operator fun invoke() = pagerState.scrollToPage(page)
}
