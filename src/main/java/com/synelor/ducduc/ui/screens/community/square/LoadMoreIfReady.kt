/*
 * Throttled pagination trigger that asks the view model for more posts only when idle, more is
 * available, the list is near its end, and over 500 ms has passed.
 */
package com.synelor.ducduc.ui.screens.community.square

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

fun loadMoreIfReady(
    triple: Triple<Boolean, Boolean, Boolean>,
    lastLoadMoreTime: Ref.LongRef,
    viewModel: CommunityViewModel,
    scope: CoroutineScope
) {
    val (isLoading, canLoadMore, isNearEnd) = triple
    val now = System.currentTimeMillis()

    if (!isLoading && canLoadMore && isNearEnd && now - lastLoadMoreTime.element > 500) {
        lastLoadMoreTime.element = now
        viewModel.loadMorePosts(scope)
    }
}
