/*
 * Pull-to-refresh header for the normal flow list. It passes the current refresh state to
 * SwipeRefreshHeader with zero elevation, and uses tabIndicatorDefaultColor for the content over a
 * background of that colour at 20% alpha.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

val normalFlowListRefreshHeader: @Composable (UltraSwipeRefreshState) -> Unit = { swipeRefreshState ->
    SwipeRefreshHeader(
        state = swipeRefreshState,
        elevation = 0.dp,
        backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
        contentColor = tabIndicatorDefaultColor
    )
}
