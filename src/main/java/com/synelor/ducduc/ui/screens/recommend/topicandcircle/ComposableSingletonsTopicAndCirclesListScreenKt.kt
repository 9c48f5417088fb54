package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshFooter
import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

/**
 * Holds the pull-to-refresh header and footer lambdas, created once so the same instances are
 * reused.
 */
@Suppress("ktlint:standard:function-naming", "UNCHECKED_CAST")
internal object ComposableSingletonsTopicAndCirclesListScreenKt {
  /**
   * Header ring uses the theme indicator colour, with the same colour at 20% alpha as the loading
   * colour. The header has no extra offset.
   */
  internal val `lambda-1`: Function3<UltraSwipeRefreshState, Composer, Int, Unit> =
    composableLambdaInstance(
      -1497296804,
      false,
      @Composable { swipeRefreshState: UltraSwipeRefreshState ->
        SwipeRefreshHeader(
          swipeRefreshState = swipeRefreshState,
          loadingColor = tabIndicatorDefaultColor.copy(alpha = 0.2f), // 加载圈颜色为主色，并设置透明度
          ringColor = tabIndicatorDefaultColor, // 圈圈的颜色
          indicatorOffset = 0.dp,
        )
      },
    ) as Function3<UltraSwipeRefreshState, Composer, Int, Unit>

  internal val `lambda-2`: Function3<UltraSwipeRefreshState, Composer, Int, Unit> =
    composableLambdaInstance(
      2094274235,
      false,
      @Composable { swipeRefreshState: UltraSwipeRefreshState ->
        SwipeRefreshFooter(swipeRefreshState = swipeRefreshState)
      },
    ) as Function3<UltraSwipeRefreshState, Composer, Int, Unit>
}
