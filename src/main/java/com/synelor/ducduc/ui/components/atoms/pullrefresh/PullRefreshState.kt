package com.synelor.ducduc.ui.components.atoms.pullrefresh

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * An [UltraSwipeRefreshState] driven by an outside loading flag: [refreshing] is mirrored into
 * isRefreshing, and when a pull turns isRefreshing on while nothing is loading, [onRefresh] runs
 * in [coroutineScope].
 */
@Composable
fun rememberPullRefreshState(
    coroutineScope: CoroutineScope,
    refreshing: Boolean,
    onRefresh: () -> Unit,
): UltraSwipeRefreshState {
    val state = rememberUltraSwipeRefreshState(isRefreshing = refreshing)
    val currentRefreshing by rememberUpdatedState(refreshing)
    val currentOnRefresh by rememberUpdatedState(onRefresh)

    LaunchedEffect(refreshing) {
        state.isRefreshing = refreshing
    }
    LaunchedEffect(state) {
        snapshotFlow { state.isRefreshing }
            .filter { it && !currentRefreshing }
            .collect { coroutineScope.launch { currentOnRefresh() } }
    }
    return state
}
