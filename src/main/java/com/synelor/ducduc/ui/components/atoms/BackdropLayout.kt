/*
 * Lays out a back layer and a front layer, sliding the front layer up over the back layer as a
 * shared BackdropState's value grows. The measure policy reads state.value to size and place the
 * front layer, and it writes state.maxValue from the back layer's measured height. Scroll and
 * nested-scroll modifiers feed drag deltas into that same state. A Saver keeps value, maxValue and
 * accumulator across recreation.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Restore calls setCurValue while maxValue still holds its initial Int.MAX_VALUE, so the saved
 * value passes through unclamped; assigning the saved maxValue next clamps value down if it
 * exceeds that bound.
 */
val BackdropStateSaver: Saver<BackdropState, BackdropStateData> = Saver(
    save = { BackdropStateData(it.value, it.maxValue, it.accumulator) },
    restore = {
        BackdropState()
            .apply {
                setCurValue(it.value)
                maxValue = it.maxValue
                accumulator = it.accumulator
            }
    }
)

@Composable
fun rememberBackDropState(): BackdropState {
    // Using the Saver above brings back the scroll offset, bound and carry after a configuration
    // change.
    return rememberSaveable(saver = BackdropStateSaver) {
        BackdropState()
    }
}

/**
 * A layout with a back layer and a front layer that scrolls up over it, leaving
 * [peekHeight] of the back layer visible when fully scrolled.
 */
@Composable
fun BackdropLayout(
    modifier: Modifier = Modifier,
    state: BackdropState = rememberBackDropState(),
    peekHeight: Dp,
    shapePadding: Dp = 16.dp,
    frontLayerContent: @Composable () -> Unit,
    backLayerContent: @Composable (dragProgress: Float, animatedShapePadding: Dp) -> Unit
) {
    val density = LocalDensity.current
    // Both dp values are rounded to whole pixels because measurement and placement work in integer
    // pixels.
    val peekHeightPx = with(density) { peekHeight.toPx().roundToInt() }
    val shapePaddingPx = with(density) { shapePadding.toPx().roundToInt() }

    // Keyed on the state and pixel sizes, so the policy is rebuilt only when one of them changes;
    // state.value is read inside measurement, so scrolling triggers a remeasure without a new
    // policy.
    val measurePolicy = remember(state, shapePaddingPx, peekHeightPx) {
        MeasurePolicy { measurables, constraints ->
            if (!constraints.hasBoundedHeight) {
                // The front layer's size is derived from maxHeight, so it cannot be computed
                // without a bounded height.
                throw IllegalStateException("BackdropLayout requires bounded height")
            }
            val maxHeight = constraints.maxHeight

            // Index 0 is the back layer, measured with unbounded height so it reports its natural
            // height; that height sets how far the front layer can travel.
            val backlayerPlaceable = measurables[0].measure(
                constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity),
            )

            // Sized so that, unless clamped to 0, its bottom edge lands on maxHeight: it starts at
            // backHeight - value - shapePadding. For example, maxHeight 1000, back 600, value 0
            // and padding 16 give a height of 416 at y 584.
            val frontlayerExpectedHeight =
                (maxHeight - backlayerPlaceable.height + state.value + shapePaddingPx).coerceAtLeast(0)

            val frontlayerPlaceable = measurables[1].measure(
                constraints.copy(
                    minHeight = frontlayerExpectedHeight,
                    maxHeight = frontlayerExpectedHeight,
                )
            )
            // Set during measurement so the scroll bound follows the back layer's height. At
            // maxValue the front layer's top sits peekHeight from the top: back 600, peek 100 and
            // padding 16 give 484, and 600 - 484 - 16 = 100.
            state.maxValue = (backlayerPlaceable.height - peekHeightPx - shapePaddingPx).coerceAtLeast(0)

            layout(constraints.maxWidth, constraints.maxHeight) {
                backlayerPlaceable.placeRelative(0, 0)
                // At value 0 the front layer's top sits shapePadding above the back layer's bottom
                // edge, so the two overlap by that amount.
                frontlayerPlaceable.placeRelative(
                    0,
                    (backlayerPlaceable.height - state.value - shapePaddingPx).coerceAtLeast(0)
                )
            }
        }
    }
    // reverseDirection makes an upward drag raise value. nestedScroll lets the state take scroll
    // in pre-scroll before the front layer's scrollable children. The progress passed to the back
    // layer is value divided by max(1, maxValue), which avoids dividing by zero when the bound is
    // 0.
    Layout(
        modifier = modifier
            .fillMaxSize()
            .scrollable(
                state = state.verticalScrollableState,
                orientation = Orientation.Vertical,
                reverseDirection = true
            )
            .nestedScroll(state.nestedScrollConnection),
        content = {
            backLayerContent(
                state.value * 1f / max(1, state.maxValue),
                shapePadding
            )
            Box(
                Modifier
                    .clip(
                        RoundedCornerShape(
                            topStart = shapePadding,
                            topEnd = shapePadding
                        )
                    )
            ) {
                // Wrapped in a Box clipped to top corners of radius shapePadding, the same amount
                // by which the front layer overlaps the back layer.
                frontLayerContent()
            }
        },
        measurePolicy = measurePolicy,
    )
}
