/*
 * Gates page-load requests on the list's loading state and on the time since the last request.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

internal fun loadMoreIfNeeded(
    state: Triple<Boolean, Boolean, Boolean>,
    lastLoadMoreTime: Ref.LongRef,
    viewModel: RecommendAIFlowViewModelAI,
    scope: CoroutineScope
) {
    val (isLoading, hasMore, canLoadMore) = state
    val now = System.currentTimeMillis()

    // All three flags must allow loading and more than 500 ms must have passed; with requests at
    // 1000 and 1400 ms, the second is dropped, because the stored time only moves when a load
    // fires.
    if (!isLoading && hasMore && canLoadMore && now - lastLoadMoreTime.element > 500) {
        lastLoadMoreTime.element = now
        viewModel.loadMoreData(scope)
    }
}
