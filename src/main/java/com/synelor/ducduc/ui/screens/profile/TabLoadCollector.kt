/*
 * Watches a flow of three display flags and, when the tab list shows and is loading but the basic
 * profile does not, starts loading the selected tab's items.
 */
package com.synelor.ducduc.ui.screens.profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 标签页加载的FlowCollector实现类
 */
private class TabLoadCollector(
    private val coroutineScope: CoroutineScope,
    private val viewModel: ThirdProfileViewModel,
    private val userId: String
) : FlowCollector<Triple<Boolean, Boolean, Boolean>> {
    override suspend fun emit(value: Triple<Boolean, Boolean, Boolean>) {
        val (showProfileBasic, showTabRow, isProfileListLoading) = value
        if (!showProfileBasic && showTabRow && isProfileListLoading) {
            // The load is launched, not awaited, so emit returns at once and the next flag value
            // is not held up.
            coroutineScope.launch {
                // Index 0 loads posts, 1 loads comments; any other index loads nothing.
                when (viewModel.selectedTabIndex) {
                    0 -> viewModel.getPosts(userId)
                    1 -> viewModel.getComments(userId)
                }
            }
        }
    }
}
