/*
 * Fetches the next page of hot material when a state change shows it is idle, has more and is
 * load-complete, at least 500 ms after the last trigger, whose time lives in a caller-shared
 * LongRef.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import com.synelor.ducduc.ui.SharedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * 加载更多处理（状态变化触发）
 */
private class LoadMoreOnStateChange(
    private val lastLoadMoreTime: Ref.LongRef,
    private val viewModel: HotMaterialViewModel,
    private val scope: CoroutineScope,
    private val sharedViewModel: SharedViewModel
) {
     suspend operator fun invoke(state: Triple<Boolean, Boolean, Boolean>) {
        val (isLoading, hasMore, isLoadComplete) = state
        val currentTime = System.currentTimeMillis()

        // 条件1：不在加载中（防止重复触发）
        // 条件2：有更多数据
        // 条件3：isLoadComplete 为 true
        // 条件4：距离上次加载超过500毫秒（防抖）
        if (!isLoading && hasMore && isLoadComplete &&
            currentTime - lastLoadMoreTime.element > 500) {
            // Stamped before loading, so a change at 1400 after 1000 is skipped while one at 1600
            // loads.
            lastLoadMoreTime.element = currentTime
            viewModel.loadMorePosts(scope, sharedViewModel.fliterMediaType)
        }
    }
}
