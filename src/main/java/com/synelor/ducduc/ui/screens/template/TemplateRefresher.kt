/*
 * Runs a pull-to-refresh for one template id, keeping the refresh indicator on while the view
 * model refreshes.
 */
package com.synelor.ducduc.ui.screens.template

import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState

private class TemplateRefresher(
    private val pullRefreshState: UltraSwipeRefreshState,
    private val viewModel: TemplateViewModel,
    private val tid: String
) {
    suspend fun run() {
        try {
            pullRefreshState.isRefreshing = true
            viewModel.refresh(tid)
        } finally {
            pullRefreshState.isRefreshing = false
        }
    }
}

/** 下拉刷新当前模板的作品 */
internal suspend fun TemplateScreenRefresh(pullRefreshState: UltraSwipeRefreshState, viewModel: TemplateViewModel, tid: String) {
    TemplateRefresher(pullRefreshState, viewModel, tid).run()
}
