/*
 * Collects the loading, has-more and feed-stable flags. It asks the view model to load the next
 * page for tid only when all three allow it.
 */
package com.synelor.ducduc.ui.screens.template

import kotlinx.coroutines.flow.FlowCollector

private class TemplateLoadMoreCollector(
    private val viewModel: TemplateViewModel,
    private val tid: String
) : FlowCollector<Triple<Boolean, Boolean, Boolean>> {
    override suspend fun emit(value: Triple<Boolean, Boolean, Boolean>) {
        val (isLoading, hasMore, isFeedStable) = value
        if (!isLoading && hasMore && isFeedStable) {
            viewModel.loadMore(tid)
        }
    }
}
