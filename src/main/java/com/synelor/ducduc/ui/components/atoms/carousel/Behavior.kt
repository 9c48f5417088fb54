package com.synelor.ducduc.ui.components.atoms.carousel

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.snapping.SnapLayoutInfoProvider
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * A composable function that returns a snapping [FlingBehavior] when snapping is enabled,
 * and otherwise a [FlingBehavior] that does not fling.
 *
 * @param lazyListState The [LazyListState] used for layout information.
 * @param snap A boolean indicating whether to use snapping behavior or not.
 * @return A [FlingBehavior] instance based on the provided parameters.
 */
@Composable
fun animationEndSnapFlingBehavior(
    lazyListState: LazyListState,
    snap: Boolean
): FlingBehavior {
    // Remember a SnapLayoutInfoProvider if snapping is enabled, otherwise return null
    val snapLayoutInfoProvider = remember(snap) {
        if (snap) SnapLayoutInfoProvider(lazyListState) else null
    }

    // Determine the FlingBehavior based on whether snapping is enabled and a SnapLayoutInfoProvider is available
    return if (snap && snapLayoutInfoProvider != null) {
        // The null check only lets the compiler smart-cast; the provider is non-null exactly when
        // snap is true.
        rememberSnapFlingBehavior(snapLayoutInfoProvider)
    } else {
        // Return a custom FlingBehavior that doesn't snap (just returns the initial velocity)
        object : FlingBehavior {
            override suspend fun ScrollScope.performFling(initialVelocity: Float): Float {
                // performFling returns the velocity it did not consume; handing all of it back
                // means no fling scroll runs, so the list stops where the finger lifts.
                return initialVelocity
            }
        }
    }
}
