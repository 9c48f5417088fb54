package com.synelor.ducduc.ui.components.atoms.carousel

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import kotlin.math.abs

// 无限滚动时数据重复的份数，起始位置在正中间那一份
internal const val InfiniteRepeat = 1000

/**
 * Scroll state of a carousel [itemWidth] wide. [itemsSize] is the number of real items;
 * [isAnimationEnd] turns true whenever scrolling has come to rest.
 */
class CarouselState(val itemWidth: Dp) {
    val lazyListState = LazyListState()

    var itemsSize by mutableIntStateOf(0)
        internal set

    internal var isInfinite by mutableStateOf(false)

    val isAnimationEnd: MutableState<Boolean> = mutableStateOf(true)

    /** Index (in the row) of the item whose centre is nearest the carousel's centre. */
    val centerItemIndex: Int
        get() {
            val info = lazyListState.layoutInfo
            val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
            return info.visibleItemsInfo.minByOrNull { abs(it.offset + it.size / 2 - center) }?.index
                ?: lazyListState.firstVisibleItemIndex
        }

    /** For an infinite carousel, jumps to the middle copy of the [size] items. */
    suspend fun setInfinityScrollState(size: Int) {
        if (isInfinite && size > 0 && lazyListState.firstVisibleItemIndex < size) {
            lazyListState.scrollToItem(size * (InfiniteRepeat / 2))
        }
    }

    /** Scrolls the item nearest the centre exactly to the centre. */
    suspend fun animateToCenterItem(itemWidthPx: Float) {
        val info = lazyListState.layoutInfo
        if (info.visibleItemsInfo.isEmpty() || itemWidthPx <= 0f) return
        val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
        val item = info.visibleItemsInfo.minByOrNull { abs(it.offset + it.size / 2 - center) } ?: return
        val distance = (item.offset + item.size / 2 - center).toFloat()
        if (distance != 0f) {
            isAnimationEnd.value = false
            lazyListState.animateScrollBy(distance)
        }
        isAnimationEnd.value = true
    }
}

@Composable
fun rememberCarouselState(itemWidth: Dp): CarouselState = remember(itemWidth) { CarouselState(itemWidth) }
