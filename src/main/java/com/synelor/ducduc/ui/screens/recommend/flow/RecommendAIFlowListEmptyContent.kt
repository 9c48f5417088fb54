/*
 * Empty-state slot for the AI flow list that takes the refresh state, ignores it, and draws
 * nothing.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.runtime.Composable

import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

val aiFlowListEmptyContent: @Composable (UltraSwipeRefreshState) -> Unit = { _ ->
    // 不展示任何内容
}
