/*
 * Picks the footer under a staggered grid of posts, which is a loading indicator while loading, or
 * an end marker once no more data remains.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.components.atoms.LoadingIndicator
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator

@Composable
fun LazyStaggeredGridItemScope.PostGridFooter(
    isLoading: Boolean,
    hasMoreData: Boolean,
    currentData: List<Any>,
) {
    // Loading takes priority, and when idle with more data pending, nothing is drawn.
    when {
        isLoading -> {
            LoadingIndicator()
        }
        // An empty list gets no end marker, so it never appears alone.
        !hasMoreData && currentData.isNotEmpty() -> {
            NoMoreDataIndicator(modifier = Modifier.padding(bottom = 70.dp))
        }
    }
}
