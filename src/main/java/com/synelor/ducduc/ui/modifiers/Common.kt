package com.synelor.ducduc.ui.modifiers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Make an element be clickable but without any visual effect
 * @param enabled Controls the enabled state. When `false`, [onClick] will not
 * be invoked. Note that when `false`, the [noEffectClickable] will __not__ be accompanied
 * with nothing visually.
 * @param onClick will be called when user clicks on the element
 */
@Composable
fun Modifier.noEffectClickable(enabled: Boolean = true, onClick: () -> Unit = {}): Modifier {
    // Remembered so the same source survives recomposition; indication is null, so presses draw no
    // ripple or highlight.
    val interactionSource = remember { MutableInteractionSource() }
    return clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClick = onClick
    )
}
