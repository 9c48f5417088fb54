/*
 * Provides the same header and empty-footer pair for the other user's profile screen. The colors
 * and elevation are identical to ProfileScreen's, so change both files together to keep the two
 * screens consistent.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

// Pull-to-refresh header and an empty footer for another user's profile screen.
object `ComposableSingletons$ThirdProfileScreenKt` {
    /**
     * Forwards the state so the header reflects the pull progress. The indicator color is at 0.2
     * alpha for the background and solid for the content, with elevation 0.dp.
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
     * Takes the state only to match the slot's type and renders no UI.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val emptyFooter: @Composable (UltraSwipeRefreshState) -> Unit =
        { _: UltraSwipeRefreshState -> }
}
