/*
 * After a child scrolls, this claims all leftover horizontal scroll, so ancestors do not receive
 * it. Leftover vertical scroll is left unconsumed and keeps propagating.
 */
package com.synelor.ducduc.ui.modifiers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import kotlin.math.absoluteValue

// Consuming horizontal direction only.
@Composable
fun Modifier.consumeAllNestedScroll(): Modifier {
    return nestedScroll(
        remember {
            // Remembered so one connection object persists across recompositions.
            object : NestedScrollConnection {
                /**
                 * For example, available (12, -5) returns (12, 0), taking all 12 px horizontally,
                 * while available (0, -5) returns Offset.Zero.
                 */
                override fun onPostScroll(
                    consumed: Offset,
                    available: Offset,
                    source: NestedScrollSource
                ): Offset = if (available.x.absoluteValue > 0) Offset(x = available.x, y = 0f)
                else Offset.Zero
            }
        }
    )
}
