/*
 * Turns a span function that takes an index and a post into a lookup by index alone, reading the
 * post at that index from items.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import com.synelor.ducduc.network.model.PostModel

private class CircleDetailItemSpan(
    private val span: (Int, PostModel) -> StaggeredGridItemSpan,
    private val items: List<PostModel>,
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan {
        return span(index, items[index])
    }
}
