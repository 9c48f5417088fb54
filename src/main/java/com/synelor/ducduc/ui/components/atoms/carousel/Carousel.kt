/*
 * Sets up a horizontal carousel whose item width is the full width of its box, and recentres it
 * through the carousel state. The measured width goes into rememberCarouselState, and into pixels
 * for the centring calls. One effect sets up the infinite-scroll state and centres when the item
 * count changes. Another recentres each time an animation ends. CarouselLazyRow then draws the
 * caller's content against that same state.
 */
package com.synelor.ducduc.ui.components.atoms.carousel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.launch

@Composable
fun CenterCarousel(
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: LazyCarouselScope.() -> Unit
) {
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // constraints.maxWidth is in pixels and is turned into dp here: 1080 px at density 3 gives
        // 360 dp.
        val itemWidth = with(LocalDensity.current) { constraints.maxWidth.toDp() }
        // Back in pixels for animateToCenterItem, and recomputed only when itemWidth changes; the
        // example above gives 1080f.
        val itemWidthPx = with(LocalDensity.current) { remember(itemWidth) { itemWidth.toPx() } }

        val carouselState = rememberCarouselState(itemWidth)

        // Initialize scroll for infinite scroll
        LaunchedEffect(carouselState.itemsSize) {
            // Both calls run in this order in one coroutine, and rerun whenever itemsSize changes.
            carouselState.setInfinityScrollState(carouselState.itemsSize)
            carouselState.animateToCenterItem(itemWidthPx)
        }

        // Re-center once an animation has ended. The animation runs in its own scope, because it
        // sets isAnimationEnd to false, which relaunches this effect.
        val centerScope = rememberCoroutineScope()
        LaunchedEffect(carouselState.isAnimationEnd.value) {
            if (carouselState.isAnimationEnd.value) {
                centerScope.launch { carouselState.animateToCenterItem(itemWidthPx) }
            }
        }

        // The row gets the same carouselState that both effects drive, and content runs as its
        // LazyCarouselScope receiver.
        CarouselLazyRow(
            carouselState,
            Modifier.fillMaxWidth(),
            Alignment.CenterVertically,
            horizontalArrangement
        ) {
            content()
        }
    }
}
