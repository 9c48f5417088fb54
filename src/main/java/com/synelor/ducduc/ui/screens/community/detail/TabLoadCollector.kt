package com.synelor.ducduc.ui.screens.community.detail

import com.synelor.ducduc.network.response.CircleModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * TabLoadCollector
 *
 * Custom FlowCollector for tab loading
 * Loads the posts of the selected tab when the collected state asks for it
 *
 * @param scope Coroutine scope
 * @param viewModel ViewModel instance
 * @param circle Current circle model
 */
class TabLoadCollector(
    private val scope: CoroutineScope,
    private val viewModel: CircleDetailViewModel,
    private val circle: CircleModel
) : FlowCollector<Triple<Boolean, Boolean, Boolean>> {
    /**
     * Only loads when no load-more is pending, the tab switch needs data and loading is allowed;
     * any other emission is ignored.
     */
    override suspend fun emit(value: Triple<Boolean, Boolean, Boolean>) {
        val (shouldLoadMore, needTabSwitchLoad, allow) = value
        if (!shouldLoadMore && needTabSwitchLoad && allow) {
            // Launched so emit returns without waiting for the fetch.
            scope.launch {
                // An index other than 0, 1 or 2 loads nothing.
                when (viewModel.selectedTabIndex) {
                    0 -> viewModel.getAllPosts(circle)
                    1 -> viewModel.getHotPosts(circle)
                    2 -> viewModel.getFeaturePosts(circle)
                }
            }
        }
    }
}
