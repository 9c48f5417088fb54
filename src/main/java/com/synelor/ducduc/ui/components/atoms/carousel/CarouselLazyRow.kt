package com.synelor.ducduc.ui.components.atoms.carousel

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Collects what a carousel shows; filled by [zoomedCarouselItems].
 */
class LazyCarouselScope internal constructor() {
    internal var count = 0
    internal var normalItemSize: Dp = 0.dp
    internal var zoomedItemSize: Dp = 0.dp
    internal var scrollType = CarouselScrollType.FINITE
    internal var itemContent: @Composable (index: Int, isCenter: Boolean) -> Unit = { _, _ -> }
}

/**
 * How a carousel ends: at its first and last item, or by starting over.
 */
enum class CarouselScrollType {
    FINITE,
    INFINITE,
}

/**
 * Shows [items] in the carousel, [normalItemSize] wide; items away from the centre shrink to
 * [zoomedItemSize]. [itemContent] gives the renderer, which gets the item and whether it is the
 * centred one.
 */
fun <T> LazyCarouselScope.zoomedCarouselItems(
    items: List<T>,
    zoomedItemSize: Dp,
    normalItemSize: Dp,
    scrollType: CarouselScrollType = CarouselScrollType.FINITE,
    itemContent: () -> @Composable (T, Boolean) -> Unit,
) {
    val renderer = itemContent()
    count = items.size
    this.zoomedItemSize = zoomedItemSize
    this.normalItemSize = normalItemSize
    this.scrollType = scrollType
    this.itemContent = { index, isCenter -> renderer(items[index], isCenter) }
}

/**
 * The row behind a carousel: snaps an item to the centre after each fling, scales the others
 * down, and for an infinite carousel repeats the items in both directions.
 */
@Composable
fun CarouselLazyRow(
    state: CarouselState,
    modifier: Modifier = Modifier,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: LazyCarouselScope.() -> Unit,
) {
    val scope = LazyCarouselScope().apply(content)
    val infinite = scope.scrollType == CarouselScrollType.INFINITE
    SideEffect {
        state.isInfinite = infinite
        state.itemsSize = scope.count
    }
    LaunchedEffect(state) {
        snapshotFlow { state.lazyListState.isScrollInProgress }
            .collect { state.isAnimationEnd.value = !it }
    }

    val total = if (infinite && scope.count > 0) scope.count * InfiniteRepeat else scope.count
    // 首尾留白，使第一个和最后一个也能停在正中
    val sidePadding = ((state.itemWidth - scope.normalItemSize) / 2).coerceAtLeast(0.dp)
    val shrink = if (scope.normalItemSize > 0.dp) scope.zoomedItemSize / scope.normalItemSize else 1f

    LazyRow(
        modifier = modifier,
        state = state.lazyListState,
        contentPadding = PaddingValues(horizontal = sidePadding),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = verticalAlignment,
        flingBehavior = animationEndSnapFlingBehavior(state.lazyListState, snap = true)
    ) {
        items(total) { index ->
            val isCenter = index == state.centerItemIndex
            val scale by animateFloatAsState(if (isCenter) 1f else shrink, label = "carousel_scale")
            Box(
                modifier = Modifier
                    .width(scope.normalItemSize)
                    .graphicsLayer {
                        scaleX = scale
                        scaleY = scale
                    },
                contentAlignment = Alignment.Center
            ) {
                scope.itemContent(index % scope.count, isCenter)
            }
        }
    }
}
