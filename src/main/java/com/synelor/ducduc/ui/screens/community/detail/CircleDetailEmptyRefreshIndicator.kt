/*
 * Refresh indicator composable that draws nothing; the pull-to-refresh state it receives is
 * ignored.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.runtime.Composable

import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

@Suppress("FunctionName")
@Composable
internal fun CircleDetailEmptyRefreshIndicator(state: UltraSwipeRefreshState) = Unit
