/*
 * Wraps icon content in a fixed 48dp touch target without ripple. Instead of tinting the icon, it
 * sets LocalContentColor, which the caller's content picks up. The pressed look comes from the
 * caller's isPressed flag, not from touch tracking here.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.synelor.ducduc.ui.modifiers.noEffectClickable

/**
 * A 48dp tool button without ripple. The content colour (LocalContentColor) is dimmed while not
 * [enabled]; [isPressed] draws the pressed backdrop.
 */
@Composable
fun CustomIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isPressed: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Disabled keeps the same dark colour at 30% alpha, so icons fade rather than change hue.
    val contentColor = if (enabled) Color(0xFF101010) else Color(0xFF101010).copy(alpha = 0.3f)
    Box(
        modifier = modifier
            .size(48.dp)
            .then(if (isPressed) Modifier.background(Color(0x1A101010), CircleShape) else Modifier)
            .noEffectClickable(enabled, onClick),
        contentAlignment = Alignment.Center
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            content()
        }
    }
}
