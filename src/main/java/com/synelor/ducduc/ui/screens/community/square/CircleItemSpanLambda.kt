/*
 * Adapts a two-argument span function and a fixed item list into the index-only span lambda that a
 * staggered grid expects.
 */
package com.synelor.ducduc.ui.screens.community.square

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.synelor.ducduc.network.response.CircleListItem

class CircleItemSpanLambda(
    private val span: (
        Int,
        CircleListItem
    ) -> StaggeredGridItemSpan,
    private val items: List<CircleListItem>,
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan {
        // Throws if the index is outside items.
        return span(index, items[index])
    }
}
