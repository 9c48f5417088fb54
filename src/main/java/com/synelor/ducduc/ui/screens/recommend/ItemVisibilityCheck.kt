/*
 * Decides whether the grid item at a given index is at least 70 percent visible vertically, using
 * the grid's current layout info; items not laid out count as not visible.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

class ItemVisibilityCheck(
    private val gridState: LazyStaggeredGridState,
    private val index: Int
) : () -> Boolean {
    override fun invoke(): Boolean {
        val layoutInfo = gridState.layoutInfo
        if (layoutInfo.visibleItemsInfo.isEmpty()) return false

        val currentItem = layoutInfo.visibleItemsInfo.find { it.index == index } ?: return false
        val itemHeight = currentItem.size.height

        // Keeps the ratio below from dividing by zero.
        if (itemHeight <= 0) return false

        // 计算可见高度
        val itemTop = currentItem.offset.y
        val viewportEnd = layoutInfo.viewportEndOffset

        // Overlap of the item span with the viewport, clamped to 0..itemHeight; e.g. top 900,
        // height 200, viewport 0..1000 gives 100, ratio 0.5, so false.
        val visibleHeight = (minOf(itemTop + itemHeight, viewportEnd) - maxOf(itemTop, layoutInfo.viewportStartOffset)).coerceAtLeast(0).coerceAtMost(itemHeight)

        val visibilityRatio = visibleHeight.toFloat() / itemHeight
        return visibilityRatio >= 0.7f  // 可见比例达到 70%
    }
}
