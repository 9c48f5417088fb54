/*
 * Reacts to a flow of three flags by loading the selected tab's content in a new coroutine when no
 * refresh is needed.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.ui.SharedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class TabRefreshCollector(
    private val coroutineScope: CoroutineScope,
    private val viewModel: ProfileViewModel,
    private val sharedViewModel: SharedViewModel
) : FlowCollector<Triple<Boolean, Boolean, Boolean>> {

    override suspend fun emit(value: Triple<Boolean, Boolean, Boolean>) {
        val (shouldRefresh, isCurrentTab, hasData) = value
        // Only (false, true, true) triggers a load, and every other combination does nothing.
        if (!shouldRefresh && isCurrentTab && hasData) {
            // Launching lets emit return at once rather than suspending the flow until loading
            // ends.
            coroutineScope.launch {
                // Indices 0 to 2 pass the signed-in user's id, possibly null, 3 and 4 take none,
                // and other indices load nothing.
                when (viewModel.selectedTabIndex) {
                    0 -> viewModel.getPostNews(sharedViewModel.me?.userId)
                    1 -> viewModel.getPosts(sharedViewModel.me?.userId)
                    2 -> viewModel.getComments(sharedViewModel.me?.userId)
                    3 -> viewModel.getCollects()
                    4 -> viewModel.getTopicCollects()
                }
            }
        }
    }
}
