/*
 * Builds the circle detail pull-to-refresh header by passing the given state to
 * SwipeRefreshHeader, tinted with the tab indicator color.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

@Suppress("FunctionName")
@Composable
internal fun CircleDetailRefreshHeader(state: UltraSwipeRefreshState) = SwipeRefreshHeader(
    state = state,
    backgroundColor = tabIndicatorDefaultColor.copy(alpha = .2f),
    contentColor = tabIndicatorDefaultColor,
    elevation = 0.dp
)
