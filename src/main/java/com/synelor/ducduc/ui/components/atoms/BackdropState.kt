/*
 * Holds the backdrop's integer scroll offset, its upper bound and a fractional carry. Drag and
 * nested-scroll deltas are turned into clamped changes of that offset. Both the ScrollableState
 * and the nested-scroll connection route through the same delta lambda, so they share one offset
 * and one carry.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import kotlin.math.roundToInt

class BackdropState {
    var value by mutableIntStateOf(0)
        private set
    /**
     * Starts at Int.MAX_VALUE, so value is effectively unbounded until the first measurement
     * assigns the real bound.
     */
    private var _maxValueState: MutableState<Int> = mutableStateOf(Int.MAX_VALUE)
    var maxValue: Int
        get() = _maxValueState.value
        /**
         * Lowering the bound pulls value down with it, which keeps 0 <= value <= maxValue.
         */
        internal set(newMax) {
            _maxValueState.value = newMax.coerceAtLeast(0)
            if (value > _maxValueState.value) value = _maxValueState.value
        }

    // Fractional part of the scroll delta not yet applied to the integer value
    var accumulator: Float = 0f

    /**
     * Adds the carried fraction, clamps to [0, maxValue], applies the rounded part and keeps the
     * rest as the new carry. For example, value 10, delta 0.4 and accumulator 0.3 give 10.7, so
     * value becomes 11 and accumulator -0.3. It returns the full delta while in bounds, or only
     * the clamped move past an edge.
     */
    val verticalScrollableState = ScrollableState { delta ->
        val _newValue = value + delta + accumulator
        val newValue = _newValue.coerceIn(0f, maxValue.toFloat())
        val outsideBoundsDelta =
            _newValue != newValue // out of bounds: report only the part actually moved

        val newDelta = newValue - value // amount moved
        val roundedDelta = newDelta.roundToInt()
        value += roundedDelta
        accumulator = newDelta - roundedDelta
        return@ScrollableState if (outsideBoundsDelta) newDelta else delta
    }

    internal val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
            consume(available)
    }

    fun setCurValue(newValue: Int) {
        value = newValue.coerceIn(0, maxValue)
    }

    private fun consume(available: Offset): Offset {
        // Compose offsets are negative upward while value grows upward, so the sign is flipped
        // both in and out; the returned offset is what pre-scroll consumed, and the remainder goes
        // on to the children.
        val newDelta = verticalScrollableState.dispatchRawDelta(-available.y)
        return Offset(0f, -newDelta)
    }
}
