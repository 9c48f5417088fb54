/*
 * Holds two composable header lambdas that take the pull-refresh state. One draws a swipe-refresh
 * header tinted with the tab indicator color. The other renders nothing, for places where no
 * visible header is wanted.
 */
package com.synelor.ducduc.ui.screens.currency

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

@Suppress("ObjectPropertyName")
internal object ComposableSingletonsCurrencyScreenKt {

    /**
     * The background is the same indicator color at 20% alpha, and zero elevation keeps the header
     * flat.
     */
    internal val refreshHeader: @Composable (UltraSwipeRefreshState) -> Unit = { _state ->
        // 自定义头
        SwipeRefreshHeader(
            state = _state,
            backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
            contentColor = tabIndicatorDefaultColor,
            elevation = 0.dp,
        )
    }

    /**
     * Ignores the state it receives and emits no UI.
     */
    internal val emptyHeader: @Composable (UltraSwipeRefreshState) -> Unit = { _state ->
    }
}
