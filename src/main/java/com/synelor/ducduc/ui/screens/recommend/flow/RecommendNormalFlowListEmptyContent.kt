/*
 * Empty-state slot for the normal flow list. It receives the refresh state but draws nothing.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.runtime.Composable

import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

val normalFlowListEmptyContent: @Composable (UltraSwipeRefreshState) -> Unit = { swipeRefreshState ->

}
