/*
 * Draws the footer cell under the template staggered grid from three values captured when the
 * footer is constructed.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.network.response.TemplateRecommend
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator

/**
 * 模板网格的加载更多与无更多数据指示器
 */
internal class TemplateFooter(
    private val isLoading: Boolean,
    private val hasMore: Boolean,
    private val currentTemplates: List<TemplateRecommend>
) {
    @Composable
    operator fun invoke(it: LazyStaggeredGridItemScope) {
        // Loading takes priority over the end marker, and an empty list with no more pages draws
        // nothing, so a blank grid shows no end text.
        when {
            isLoading -> LoadingIndicator()
            !hasMore && currentTemplates.isNotEmpty() -> NoMoreDataIndicator()
        }
    }
}
