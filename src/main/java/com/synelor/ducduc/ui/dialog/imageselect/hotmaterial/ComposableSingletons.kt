/*
 * Holds ready-made composable lambdas kept as single shared values in one object, so each is
 * created once and can be passed wherever a refresh header, refresh indicator, grid item or back
 * layer slot is expected.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

object ComposableSingletons {
    /**
     * Draws the swipe-refresh header in the tab indicator color, over a background of that color
     * at 20% alpha, with no elevation.
     */
    internal val refreshHeader: @Composable (UltraSwipeRefreshState) -> Unit = { it: UltraSwipeRefreshState ->
        SwipeRefreshHeader(
            it,
            backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
            contentColor = tabIndicatorDefaultColor,
            elevation = 0.dp
        )
    }
    /**
     * Draws nothing, which leaves an indicator slot empty.
     */
    internal val emptyRefreshIndicator: @Composable (UltraSwipeRefreshState) -> Unit = { it: UltraSwipeRefreshState ->
    }
    /**
     * Ignores its grid scope and only adds a 16 dp vertical gap.
     */
    internal val gridItemSpacer: @Composable (LazyGridItemScope) -> Unit = { it: LazyGridItemScope ->
        Spacer(modifier = Modifier.height(16.dp))
    }
    /**
     * Ignores both the fraction and the screen height and emits a Box with no size or content.
     */
    internal val emptyBackLayer: @Composable (Float, Dp) -> Unit = { fraction: Float, screenHeight: Dp ->
    Box(modifier = Modifier) }
}
