/*
 * Holds two composable lambdas that take the swipe-refresh state: one draws the refresh header and
 * one draws nothing. Because they live in an object, each is a single shared instance that every
 * composition reuses.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

// Pull-to-refresh header and an empty footer for the profile screen.
object `ComposableSingletons$ProfileScreenKt` {
    /**
     * Passes the state through so the header can follow the pull. The background is the indicator
     * color at 0.2 alpha and the content uses that same color at full strength. Zero elevation
     * means no shadow.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val refreshHeader: @Composable (UltraSwipeRefreshState) -> Unit = { state: UltraSwipeRefreshState ->
        SwipeRefreshHeader(
            state = state,
            backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
            contentColor = tabIndicatorDefaultColor,
            elevation = 0.dp,
        )
    }

    /**
     * Ignores the state and emits nothing, so the footer slot stays visually empty.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val emptyFooter: @Composable (UltraSwipeRefreshState) -> Unit =
        { _: UltraSwipeRefreshState -> }
}
