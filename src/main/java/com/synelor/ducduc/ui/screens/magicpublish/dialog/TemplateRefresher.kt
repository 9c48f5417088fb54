/*
 * Runs a pull-to-refresh: it reloads the templates through the view model, passing along the
 * refresh state, then returns the current tab's grid to its top.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 模板刷新逻辑
 */
internal class TemplateRefresher(
    private val viewModel: AIMagicViewModel,
    private val scope: CoroutineScope,
    private val pullRefreshState: UltraSwipeRefreshState,
    private val currentTabScrollState: LazyStaggeredGridState?
) {
    suspend operator fun invoke() {
        viewModel.loadTemplates(true, scope, pullRefreshState)
        // A null scroll state counts as already at the top, so no scroll happens.
        if ((currentTabScrollState?.firstVisibleItemIndex ?: 0) > 0) {
            currentTabScrollState?.scrollToItem(0)
        }
    }
}
