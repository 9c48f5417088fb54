/*
 * Provides two Modifier extensions that share no state. One marks every pointer change it receives
 * as consumed. The other makes an element clickable without drawing any press indication.
 */
package com.synelor.ducduc.ui.modifiers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput

/**
 * Consume all pointer events
 */
fun Modifier.disableEvents(): Modifier {
    // Keyed on Unit, so the handler coroutine starts once and is not restarted on recomposition.
    return this.then(Modifier.pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                // Each change is marked consumed, so handlers that skip consumed changes ignore
                // it; the loop never exits by itself and ends only when the coroutine is
                // cancelled.
                awaitPointerEvent().changes.forEach(PointerInputChange::consume)
            }
        }
    })
}

/**
 * Make an element be clickable without a ripple indication
 */
@Composable
fun Modifier.noRippleClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier {
    // Remembered so the same interaction source is kept across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    return clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClick = onClick
    )
}
