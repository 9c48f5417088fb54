/*
 * Asks the view model for the next template page only when nothing is loading, more pages exist
 * and the list is near its bottom, throttled by a shared timestamp.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * 模板加载更多检测
 */
internal class TemplateLoadMoreChecker(
    private val lastLoadMoreTime: Ref.LongRef,
    private val viewModel: AIMagicViewModel,
    private val scope: CoroutineScope
) {
    operator fun invoke(state: Triple<Boolean, Boolean, Boolean>) {
        val (isLoading, hasMore, isNearBottom) = state
        val now = System.currentTimeMillis()
        // For example, a request stamped at 1000 ms blocks further calls until after 1500 ms.
        if (!isLoading && hasMore && isNearBottom && now - lastLoadMoreTime.element > 500) {
            lastLoadMoreTime.element = now
            viewModel.loadMoreTemplates(scope)
        }
    }
}
