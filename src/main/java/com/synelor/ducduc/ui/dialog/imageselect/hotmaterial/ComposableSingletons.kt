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
     * Animation uses the indicator color at 20% alpha; zero elevation drops the header shadow.
     */
    internal val lambda1: @Composable (UltraSwipeRefreshState) -> Unit = { it: UltraSwipeRefreshState ->
        SwipeRefreshHeader(
            it,
            backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
            contentColor = tabIndicatorDefaultColor,
            elevation = 0.dp
        )
    }
    /**
     * Renders nothing, so the slot it fills stays empty.
     */
    internal val lambda2: @Composable (UltraSwipeRefreshState) -> Unit = { it: UltraSwipeRefreshState ->
    }
    /**
     * Fixed 16dp gap, whatever the grid item.
     */
    internal val lambda3: @Composable (LazyGridItemScope) -> Unit = { it: LazyGridItemScope ->
        Spacer(modifier = Modifier.height(16.dp))
    }
    /**
     * Ignores both arguments and emits an empty, unsized Box.
     */
    internal val lambda4: @Composable (Float, Dp) -> Unit = { fraction: Float, screenHeight: Dp ->
    Box(modifier = Modifier) }
}
