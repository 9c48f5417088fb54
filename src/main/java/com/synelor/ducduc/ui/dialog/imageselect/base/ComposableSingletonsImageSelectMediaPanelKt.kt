/*
 * Holds two shared composable lambdas that take an UltraSwipeRefreshState: one draws a flat
 * SwipeRefreshHeader tinted with the tab indicator colour, and the other draws nothing. Callers
 * can reuse the same instance of each instead of building new lambdas.
 */
package com.synelor.ducduc.ui.dialog.imageselect.base

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

object `ComposableSingletons$ImageSelectMediaPanelKt` {

    // Pull-to-refresh header drawn with the tab indicator colour and no elevation.
    internal val `lambda-1`: @Composable (UltraSwipeRefreshState) -> Unit = {
        SwipeRefreshHeader(
            it,
            backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
            contentColor = tabIndicatorDefaultColor,
            elevation = 0.dp
        )
    }

    // Empty slot content.
    internal val `lambda-2`: @Composable (UltraSwipeRefreshState) -> Unit = {}
}
