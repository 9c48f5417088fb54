/*
 * Draws the footer under the waterfall grid from the paging state.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.network.response.TemplateRecommend
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator

/**
 * 内部方法：渲染列表底部的加载状态
 */
@Composable
private fun LazyStaggeredGridItemScope.Content(
    isLoading: Boolean,
    hasMore: Boolean,
    currentData: List<TemplateRecommend>
) {
    // Loading takes priority; the no-more indicator shows only when paging has ended and data
    // exists, so an empty list that is not loading shows nothing.
    when {
        isLoading -> LoadingIndicator()
        !hasMore && currentData.isNotEmpty() -> NoMoreDataIndicator()
    }
}
