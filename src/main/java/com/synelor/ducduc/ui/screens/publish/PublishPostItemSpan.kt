/*
 * Turns an (index, item) span lambda into an index-only function that returns the staggered-grid
 * span for items[index].
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

internal class PublishPostItemSpan<T>(
    private val span: (index: Int, item: T) -> StaggeredGridItemSpan,
    private val items: List<T>,
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int) = span(index, items[index])
}
