/*
 * Wraps the brush settings body in an AnimatedVisibility and packages it as an object of type
 * `@Composable () -> Unit`, so callers can pass it anywhere a content lambda is expected. Every
 * constructor value except isVisible goes unchanged to BrushSettingsTooltipBody. Because isVisible
 * is read inside invoke, changing its value recomposes this call and starts the enter or exit
 * transition.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Shows the brush settings body with a fade and scale animation while [isVisible] is true.
 */
internal class BrushSettingsTooltipAnimation(
    private val isVisible: MutableState<Boolean>,
    private val background: Color?,
    private val modifier: Modifier,
    private val showOpacity: Boolean,
    private val color: Color,
    private val onOpacityChange: (Float) -> Unit,
    private val config: Array<kotlin.Pair<Int, Int>>,
    private val brushSize: Int,
    private val onBrushSizeChange: (Int) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Fade and scale are joined with + so they run together. Opening takes 300 ms and grows
        // from scale 0, while closing takes 150 ms and shrinks to 0, so the tooltip closes twice
        // as fast as it opens.
        AnimatedVisibility(
            visible = isVisible.value,
            enter = fadeIn(animationSpec = tween(300)) + scaleIn(
                animationSpec = tween(300),
                initialScale = 0f,
            ),
            exit = fadeOut(animationSpec = tween(150)) + scaleOut(
                animationSpec = tween(150),
                targetScale = 0f,
            ),
        ) {
            BrushSettingsTooltipBody(
                background = background,
                modifier = modifier,
                showOpacity = showOpacity,
                color = color,
                onOpacityChange = onOpacityChange,
                config = config,
                brushSize = brushSize,
                onBrushSizeChange = onBrushSizeChange,
            )
        }
    }
}
