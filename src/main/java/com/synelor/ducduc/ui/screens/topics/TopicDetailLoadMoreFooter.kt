package com.synelor.ducduc.ui.screens.topics

import androidx.compose.runtime.Composable
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

/**
 * 话题详情的上拉加载脚：不画任何内容（加载更多由列表末尾的哨兵项触发）。
 */
internal val TopicDetailLoadMoreFooter: @Composable (UltraSwipeRefreshState) -> Unit = {}
