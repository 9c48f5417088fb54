/*
 * For every Int-keyed item in a batch of visible list items, asks FollowViewModel to load data for
 * the signed-in user and the given type, passing true.
 */
package com.synelor.ducduc.ui.screens.follow

import androidx.compose.foundation.lazy.LazyListItemInfo
import com.synelor.ducduc.ui.SharedViewModel
import kotlinx.coroutines.flow.FlowCollector

class FollowVisibleItemsLoader(
    private val sharedViewModel: SharedViewModel,
    private val viewModel: FollowViewModel,
    private val type: String
) : FlowCollector<List<LazyListItemInfo>> {
    override suspend fun emit(it: List<LazyListItemInfo>) {
        for (item in it) {
            val key = item.key
            if (key is Int) {
                // Unlike FollowListEndLoader, there is no position or fetched-end check here; only
                // a null me skips the item.
                sharedViewModel.me?.apply {
                    viewModel.initData(this.userId, type, true)
                }
            }
        }
        return
    }

}
