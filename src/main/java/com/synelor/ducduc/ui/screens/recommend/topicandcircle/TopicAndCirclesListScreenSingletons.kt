/*
 * Holds two shared composable lambdas for pull-to-refresh UI. One draws the refresh header tinted
 * with tabIndicatorDefaultColor, and the other draws the load-more footer. Because they live in an
 * object, screens pass the same lambda instances instead of creating new ones.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshFooter
import com.synelor.ducduc.ui.components.atoms.pullrefresh.SwipeRefreshHeader
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

internal object TopicAndCirclesListScreenSingletons {
  internal val refreshHeaderContent: @Composable (UltraSwipeRefreshState) -> Unit =
    { swipeRefreshState: UltraSwipeRefreshState ->
      SwipeRefreshHeader(
        state = swipeRefreshState,
        backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f), // 加载圈颜色为主色，并设置透明度
        contentColor = tabIndicatorDefaultColor, // 圈圈的颜色
        elevation = 0.dp,
      )
    }

  internal val loadMoreLoadingContent: @Composable (UltraSwipeRefreshState) -> Unit =
    { swipeRefreshState: UltraSwipeRefreshState ->
      SwipeRefreshFooter(state = swipeRefreshState)
    }
}
