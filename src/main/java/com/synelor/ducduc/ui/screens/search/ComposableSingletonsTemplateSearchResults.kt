/*
 * Holds one reusable lazy-list item lambda that draws NoMoreDataIndicator, so a list can add it as
 * an item without building a new lambda.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.ui.components.atoms.NoMoreDataIndicator

internal val templateSearchResultsNoMoreIndicator: @Composable (LazyItemScope.() -> Unit) = {
    NoMoreDataIndicator()
}
