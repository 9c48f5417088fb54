/*
 * Gives the template refresh layout a footer that shows nothing, plus a composable wrapper that
 * forwards the state.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.runtime.Composable
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

/**
 * The state argument is ignored, and the body emits no UI.
 */
internal val TemplateRefreshFooter: @Composable (UltraSwipeRefreshState) -> Unit = {
}

/** 模板列表的底部指示器：不加载更多，所以不绘制内容 */
@Composable
internal fun SwipeRefreshFooterIndicator(state: UltraSwipeRefreshState) {
    TemplateRefreshFooter(state)
}
