/*
 * Wraps material's experimental pull-refresh API in a holder class, a modifier and an indicator,
 * so the opt-in annotation stays here and callers never touch PullRefreshState.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Holds material's (experimental) pull-refresh state, so callers need no opt-in. */
@OptIn(ExperimentalMaterialApi::class)
class PullRefreshStateV2 internal constructor(internal val state: PullRefreshState)

/**
 * Pull-to-refresh for a single list: [rememberPullRefreshStateV2] holds the gesture, the list gets
 * [pullRefreshV2] and [PullRefreshIndicatorV2] is drawn over its top edge.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun rememberPullRefreshStateV2(
    refreshing: Boolean,
    onRefresh: () -> Unit,
): PullRefreshStateV2 {
    /**
     * Material's state calls onRefresh when a pull is released far enough, and refreshing tells it
     * whether to hold the indicator open.
     */
    val state = rememberPullRefreshState(refreshing = refreshing, onRefresh = onRefresh)
    /**
     * Keyed on the inner state, so the wrapper is rebuilt only when material returns a different
     * state object.
     */
    return remember(state) { PullRefreshStateV2(state) }
}

/**
 * With enabled = false the pull gesture is switched off while the modifier stays in place.
 */
@OptIn(ExperimentalMaterialApi::class)
fun Modifier.pullRefreshV2(
    state: PullRefreshStateV2,
    enabled: Boolean = true,
): Modifier = pullRefresh(state.state, enabled)

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PullRefreshIndicatorV2(
    refreshing: Boolean,
    state: PullRefreshStateV2,
    contentColor: Color,
    backgroundColor: Color,
    modifier: Modifier = Modifier,
) {
    // Pass the same refreshing value given to the state so the spinner keeps turning until loading
    // ends.
    PullRefreshIndicator(
        refreshing = refreshing,
        state = state.state,
        modifier = modifier,
        backgroundColor = backgroundColor,
        contentColor = contentColor
    )
}
