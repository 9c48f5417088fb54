/*
 * Passes the refresh state and the clamped pull progress straight to DefaultRefreshContent.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.synelor.ducduc.ui.components.atoms.pullrefresh.DefaultRefreshContent
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

/**
 * 首页下拉刷新头：随下拉进度（distanceFraction，1 为到达触发距离）显现的转圈与提示文案，刷新中持续转动。
 */
@Composable
fun UltraSwipeRefreshIndicator(
    state: UltraSwipeRefreshState,
    distanceFraction: Float,
    modifier: Modifier = Modifier,
) {
    // Clamping holds overscroll past the trigger distance at 1 and negative values at 0; for
    // example, 1.4 becomes 1.
    DefaultRefreshContent(
        pullProgress = distanceFraction.coerceIn(0f, 1f),
        isRefreshing = state.isRefreshing,
        state = state,
        modifier = modifier,
    )
}
