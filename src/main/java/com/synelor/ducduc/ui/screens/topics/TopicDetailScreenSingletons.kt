package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

/**
 * Created once on first access so every use shares the same lambda instances.
 */
object TopicDetailScreenSingletons {
    internal val refreshHeader: @Composable (UltraSwipeRefreshState) -> Unit = TopicDetailRefreshHeader
    internal val loadMoreFooter: @Composable (UltraSwipeRefreshState) -> Unit = TopicDetailLoadMoreFooter
    internal val loadMoreSentinel: @Composable LazyItemScope.() -> Unit = TopicDetailLoadMoreSentinel
}
