/*
 * Holds four composable lambdas built once when the object initializes, each returned by an
 * internal getter. Callers therefore reuse one instance instead of creating a lambda on every
 * recomposition. They supply a refresh header, an indicator that draws nothing, a 16 dp grid
 * spacer and an empty header.
 */
package com.synelor.ducduc.ui.screens.community.square

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

object ComposableSingletonsCommunityScreen {
  /**
   * The background is the tab indicator color at 20% alpha, the content uses that color at full
   * strength, and there is no elevation shadow.
   */
  private val refreshHeader: @Composable (UltraSwipeRefreshState) -> Unit = @Composable { it ->
    SwipeRefreshHeader(
      state = it,
      backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
      contentColor = tabIndicatorDefaultColor,
      elevation = 0.dp,
    )
  }

  private val emptyIndicator: @Composable (UltraSwipeRefreshState) -> Unit = @Composable { it ->
    Unit
  }

  private val spacerItem: @Composable LazyStaggeredGridItemScope.() -> Unit = @Composable {
    Spacer(modifier = Modifier.height(16.dp))
  }

  /**
   * Ignores both arguments and emits an empty Box, like the header lambda written inline in
   * CommunityScreen.
   */
  private val emptyHeader: @Composable (Float, Dp) -> Unit = @Composable { _, _ ->
    Box(Modifier)
  }

  internal fun getRefreshHeader(): @Composable (UltraSwipeRefreshState) -> Unit = refreshHeader

  internal fun getEmptyIndicator(): @Composable (UltraSwipeRefreshState) -> Unit = emptyIndicator

  internal fun getSpacerItem(): @Composable LazyStaggeredGridItemScope.() -> Unit = spacerItem

  internal fun getEmptyHeader(): @Composable (Float, Dp) -> Unit = emptyHeader
}
