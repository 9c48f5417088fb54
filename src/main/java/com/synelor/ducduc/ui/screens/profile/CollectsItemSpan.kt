/*
 * Turns an (index, item) span lambda into an index-only lookup over items.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

class CollectsItemSpan(
    private val span: (index: Int, item: Any?) -> StaggeredGridItemSpan,
    private val items: List<Any?>,
) : Function1<Int, StaggeredGridItemSpan> {
    /**
     * An out-of-range index throws before span runs.
     */
    override fun invoke(index: Int): StaggeredGridItemSpan = span(index, items[index])
}
