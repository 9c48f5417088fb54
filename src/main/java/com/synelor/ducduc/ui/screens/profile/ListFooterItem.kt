/*
 * Picks the footer shown below a staggered grid of posts from three values fixed at construction.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator

internal class ListFooterItem(
    private val isLoading:  Boolean,
    private val hasMore:  Boolean,
    private val currentData: List<PostModel>
) {

    @Composable
    operator fun invoke(item: LazyStaggeredGridItemScope) {
        // Loading wins; the end marker needs hasMore false and at least one post, so a finished
        // empty list shows no footer.
        if (isLoading) {
            LoadingIndicator()
        } else if (hasMore == false && currentData.isEmpty() == false) {
            NoMoreDataIndicator()
        }
    }
}
