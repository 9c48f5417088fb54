/*
 * Builds the pull-to-refresh header for the template list from the shared SwipeRefreshHeader. It
 * exposes the header both as a lambda value and as a composable function that calls it.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

/**
 * The background is the tab indicator colour at 20% alpha, and the content uses the full colour.
 * Zero elevation draws it flat with no shadow.
 */
internal val TemplateRefreshHeader: @Composable (UltraSwipeRefreshState) -> Unit = { state ->
    SwipeRefreshHeader(
        state = state,
        backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
        contentColor = tabIndicatorDefaultColor,
        elevation = 0.dp
    )
}

/** 模板列表下拉刷新的头部指示器 */
@Composable
internal fun SwipeRefreshHeaderIndicator(state: UltraSwipeRefreshState) {
    TemplateRefreshHeader(state)
}
