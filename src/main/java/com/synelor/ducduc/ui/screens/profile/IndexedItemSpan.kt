/*
 * Adapts an (index, item) span function to the index-only form a staggered grid expects, reading
 * items on each call.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

class IndexedItemSpan(
    private val span: (index: Int, item: Any)->StaggeredGridItemSpan,
    private val items: List<Any>,
): (Int)-> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan {
        return span(index, items[index])
    }
}
