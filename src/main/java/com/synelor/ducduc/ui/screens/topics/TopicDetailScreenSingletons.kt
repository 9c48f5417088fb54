package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

/**
 * Created once on first access so every use shares the same lambda instances.
 */
object TopicDetailScreenSingletons {
    internal val `lambda-1`: @Composable (UltraSwipeRefreshState) -> Unit = TopicDetailLambda1
    internal val `lambda-2`: @Composable (UltraSwipeRefreshState) -> Unit = TopicDetailLambda2
    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit = TopicDetailLambda3
}
