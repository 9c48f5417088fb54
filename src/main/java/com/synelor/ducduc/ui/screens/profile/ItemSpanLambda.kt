/*
 * Adapts a span function that takes an index and an item into one that needs only the index,
 * reading the item from the list first.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

class ItemSpanLambda(
    private val span: (Int, Any?) -> StaggeredGridItemSpan,
    private val items: List<Any?>
) : (Int) -> StaggeredGridItemSpan {

    override fun invoke(index: Int): StaggeredGridItemSpan {
        val item = items[index]
        return span(index, item)
    }
}
