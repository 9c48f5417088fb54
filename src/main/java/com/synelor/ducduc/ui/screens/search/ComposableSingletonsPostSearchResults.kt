/*
 * Holds one reusable item lambda for a lazy staggered grid that draws NoMoreDataIndicator; because
 * its scope is the grid's item scope, it only fits grid item calls, not lazy list ones.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator

internal val postSearchResultsNoMoreIndicator: @Composable (LazyStaggeredGridItemScope.() -> Unit) = {
    NoMoreDataIndicator()
}
