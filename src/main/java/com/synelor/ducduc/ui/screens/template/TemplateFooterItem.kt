/*
 * Draws the footer of the artwork grid from the loading flag, the more-data flag and the current
 * list.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

import com.synelor.ducduc.network.model.ElementAndPost
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor

private class TemplateFooterItem(
    private val isLoading: Boolean,
    private val hasMore: Boolean,
    private val currentArtworks: List<ElementAndPost>
) {
    @Composable
    fun Content(item: LazyStaggeredGridItemScope) {
        // Loading takes priority over the other flags. When nothing is loading, the no-more marker
        // shows only if there is no more data and the list is non-empty, so an empty list with
        // hasMore false draws nothing.
        if (isLoading) {
            LoadingIndicator(tint = tabIndicatorDefaultColor)
        } else if (!hasMore && currentArtworks.isNotEmpty()) {
            NoMoreDataIndicator()
        }
    }
}

/** 作品网格底部：加载中或没有更多 */
@Composable
internal fun LazyStaggeredGridItemScope.TemplateScreenFooter(isLoadingMore: Boolean, hasMore: Boolean, data: List<ElementAndPost>) {
    TemplateFooterItem(isLoadingMore, hasMore, data).Content(this)
}
