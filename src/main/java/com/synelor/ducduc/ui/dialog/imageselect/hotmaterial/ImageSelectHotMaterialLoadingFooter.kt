/*
 * Draws the grid footer, with a spinner while a page loads and otherwise an end-of-list marker.
 */
package com.synelor.ducduc.ui.dialog.imageselect.hotmaterial

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.synelor.ducduc.network.response.MaterialLibItem
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator

@Composable
fun LazyGridItemScope.ImageSelectHotMaterialLoadingFooter(
    isLoading: Boolean,
    hasMore: Boolean,
    currentPosts: List<MaterialLibItem>
) {
    when {
        isLoading -> {
            LoadingIndicator()
        }

        // An empty list shows nothing here, so an empty grid gets no end marker.
        !hasMore && currentPosts.isNotEmpty() -> {
            NoMoreDataIndicator()
        }
    }
}
