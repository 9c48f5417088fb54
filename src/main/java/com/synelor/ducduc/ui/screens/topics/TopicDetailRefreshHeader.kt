package com.synelor.ducduc.ui.screens.topics

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

/**
 * 话题详情下拉刷新头。
 */
internal val TopicDetailRefreshHeader: @Composable (UltraSwipeRefreshState) -> Unit = {
    // The container uses the indicator color at 20% alpha behind the full-color circle.
    SwipeRefreshHeader(
        state = it,
        elevation = 0.dp,
        backgroundColor = tabIndicatorDefaultColor.copy(.2f),
        contentColor = tabIndicatorDefaultColor
    )
}
