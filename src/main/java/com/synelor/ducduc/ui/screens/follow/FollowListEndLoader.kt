/*
 * Watches batches of laid-out list items and asks FollowViewModel to load more when an Int-keyed
 * item sits near the end of the loaded fans or follows list, unless that list is already fetched
 * to its end.
 */
package com.synelor.ducduc.ui.screens.follow

import androidx.compose.foundation.lazy.LazyListItemInfo
import com.synelor.ducduc.ui.SharedViewModel
import kotlinx.coroutines.flow.FlowCollector

class FollowListEndLoader(
    private val sharedViewModel: SharedViewModel,
    private val type: String,
    private val viewModel: FollowViewModel
) : FlowCollector<List<LazyListItemInfo>> {
    override suspend fun emit(it: List<LazyListItemInfo>) {
        for (item in it) {
            val key = item.key
            if (key is Int) {
                // Items are skipped while sharedViewModel.me is null.
                val me = sharedViewModel.me ?: continue
                // Any type other than "fans" is checked against follows; with 20 loaded fans, keys
                // 18 and 19 pass the size-minus-3 test.
                if (type == "fans") {
                    //没到头并且到底了，继续加载
                    if (!viewModel.fansFetchedEnd && key > viewModel.fans.size - 3) {
                        viewModel.initData(me.userId, type, true)
                    }
                } else {
                    //没到头并且到底了，继续加载
                    if (!viewModel.followsFetchedEnd && key > viewModel.follows.size - 3) {
                        viewModel.initData(me.userId, type, true)
                    }
                }
            }
        }
        return
    }

}
