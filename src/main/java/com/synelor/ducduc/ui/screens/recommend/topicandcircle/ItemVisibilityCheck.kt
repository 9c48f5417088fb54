/*
 * Decides whether one item of a staggered grid is at least 70% inside the viewport. It reads the
 * grid's current layout snapshot and clips the item's vertical span to both viewport edges. A new
 * checker is built for each call, so nothing is cached between calls.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState

/**
 * 内容可见度判断
 */
private class ItemVisibilityCheck(
    private val gridState: LazyStaggeredGridState,
    private val index: Int
) : () -> Boolean {
    override fun invoke(): Boolean {
        val layoutInfo = gridState.layoutInfo
        if (layoutInfo.visibleItemsInfo.isEmpty()) {
            return false
        }
        // An index that is not laid out right now, such as one scrolled far away, counts as not
        // visible.
        val itemInfo = layoutInfo.visibleItemsInfo.find { it.index == index } ?: return false

        val viewPortHeight = layoutInfo.viewportEndOffset

        val itemTop = itemInfo.offset.y
        val itemHeight = itemInfo.size.height

        // Guards the ratio below against dividing by zero.
        if (itemHeight <= 0) {
            return false
        }

        // 计算项目在视口内可见的部分（上下两端都裁剪）
        val visibleHeight = (minOf(itemTop + itemHeight, viewPortHeight) - maxOf(itemTop, layoutInfo.viewportStartOffset)).coerceAtLeast(0).coerceAtMost(itemHeight)

        // 计算可见高度占总高度的比例
        val visibilityRatio = visibleHeight.toFloat() / itemHeight
        // Both edges are clipped. For example, viewport end 1000, top 800 and height 250 give
        // 200/250 = 0.8, which counts as visible.
        return visibilityRatio >= 0.7f
    }
}

/** 第 index 项在列表视口中的可见比例是否达到 70% */
internal fun isItemVisible(gridState: LazyStaggeredGridState, index: Int): Boolean =
    ItemVisibilityCheck(gridState, index).invoke()
