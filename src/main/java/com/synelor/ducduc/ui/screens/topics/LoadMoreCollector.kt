/*
 * Turns each emitted triple of flags into a paging decision, asking the view model to load more
 * for the current topic's uid.
 */
package com.synelor.ducduc.ui.screens.topics

import com.synelor.ducduc.network.response.TopicModel
import kotlinx.coroutines.flow.FlowCollector

// Collector as a small class to observe load requests
private class LoadMoreCollector(
    private val viewModel: TopicDetailViewModel,
    private val currentTopicModel: TopicModel
) : FlowCollector<Triple<Boolean, Boolean, Boolean>> {

    override suspend fun emit(value: Triple<Boolean, Boolean, Boolean>) {
        val (allowLoadMore, atEnd, itemArrangement) =value
        // Loads only for (false, true, true); for example (true, true, true) does nothing.
        if (!allowLoadMore && atEnd && itemArrangement)
            viewModel.loadMore(currentTopicModel.uid)
    }
}
