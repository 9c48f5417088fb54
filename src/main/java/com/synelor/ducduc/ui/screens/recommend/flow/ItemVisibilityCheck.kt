/*
 * Decides whether one grid item is at least 70% inside the viewport, using the grid's current
 * layout info on each call.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

class ItemVisibilityCheck(
    private val gridState: LazyStaggeredGridState,
    private val index: Int
) : () -> Boolean {
    override fun invoke(): Boolean {
        val layoutInfo = gridState.layoutInfo
        if (layoutInfo.visibleItemsInfo.isEmpty()) return false

        // An item that is not laid out, such as one scrolled far off screen, counts as not
        // visible.
        val item = layoutInfo.visibleItemsInfo.find { it.index == index }
        // item 必须存在
        if (item == null) return false

        val itemHeight = item.size.height
        // 如果高度无效（0），直接返回 false
        if (itemHeight <= 0) return false

        val itemTop = item.offset.y

        // 计算在视口中的可见高度
        val visibleHeight = (minOf(itemTop + itemHeight, layoutInfo.viewportEndOffset) -
            maxOf(itemTop, layoutInfo.viewportStartOffset)).coerceAtLeast(0).coerceAtMost(itemHeight)
        // For example, with height 200, top 850 and a viewport ending at 1000, 150 px are visible,
        // which is 0.75 and returns true. With top 900, 100 px are visible, which is 0.5 and
        // returns false.
        return visibleHeight.toFloat() / itemHeight >= 0.7f
    }
}
