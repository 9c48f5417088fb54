/*
 * Adapts a span function taking an index and an item into a per-index lookup over a fixed list.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

class TemplateItemSpan(
    private val span: (Int, Any?) -> StaggeredGridItemSpan,
    private val items: List<Any?>,
) : (Int) -> StaggeredGridItemSpan {
    override fun invoke(index: Int): StaggeredGridItemSpan {
        // The index must lie within items, or the list lookup throws.
        return span(index, items[index])
    }
}
