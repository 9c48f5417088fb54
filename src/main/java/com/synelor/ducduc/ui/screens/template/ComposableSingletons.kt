/*
 * Holds two reusable composable lambdas that take an UltraSwipeRefreshState for pull-to-refresh
 * indicator slots.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

object ComposableSingletons {
    /**
     * Draws a flat header: content in the tab indicator color, background in that color at 20%
     * alpha.
     */
    internal val refreshHeader: @Composable (UltraSwipeRefreshState) -> Unit =
        { state ->
            SwipeRefreshHeader(
                state = state,
                backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
                contentColor = tabIndicatorDefaultColor,
                elevation = 0.dp
            )
        }
    /**
     * Ignores the state and emits no UI.
     */
    internal val emptyIndicator: @Composable (UltraSwipeRefreshState) -> Unit =
        { state ->

        }
}
