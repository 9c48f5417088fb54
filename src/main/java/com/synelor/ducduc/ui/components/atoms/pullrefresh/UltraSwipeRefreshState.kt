package com.synelor.ducduc.ui.components.atoms.pullrefresh

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * State of [UltraSwipeRefresh]. [isRefreshing] and [isLoading] belong to the caller: the container
 * only calls onRefresh / onLoadMore, and keeps its indicator open while the flag stays true.
 */
@Stable
class UltraSwipeRefreshState(
    isRefreshing: Boolean = false,
    isLoading: Boolean = false,
) {
    // 是否正在刷新（下拉）
    var isRefreshing: Boolean by mutableStateOf(isRefreshing)

    // 是否正在加载更多（上拉）
    var isLoading: Boolean by mutableStateOf(isLoading)

    // 当前偏移量(px)：下拉为正，上拉为负
    var indicatorOffset: Float by mutableFloatStateOf(0f)
        internal set

    // 手指是否正在拖动
    var isSwipeInProgress: Boolean by mutableStateOf(false)
        internal set

    // 触发刷新 / 加载更多所需的距离(px)，由 UltraSwipeRefresh 布局时写入
    internal var refreshTrigger by mutableFloatStateOf(1f)
    internal var loadMoreTrigger by mutableFloatStateOf(1f)

    /** Pull-down progress, 0 at rest and 1 once a release would refresh. */
    val headerProgress: Float
        get() = (indicatorOffset / refreshTrigger).coerceIn(0f, 1f)

    /** Pull-up progress, 0 at rest and 1 once a release would load more. */
    val footerProgress: Float
        get() = (-indicatorOffset / loadMoreTrigger).coerceIn(0f, 1f)
}

@Composable
fun rememberUltraSwipeRefreshState(
    isRefreshing: Boolean = false,
    isLoading: Boolean = false,
): UltraSwipeRefreshState = remember { UltraSwipeRefreshState(isRefreshing, isLoading) }
