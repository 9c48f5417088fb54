/*
 * Draws a right-pointing arrow that opens the refine sheet in place of the settings sheet once an
 * artwork exists. When there is no artwork it shows the arrow dimmed and turns a tap into a "draw
 * first" toast. One artwork check drives both the look and the tap branch.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.draw.DrawViewModel

@Composable
internal fun ColumnScope.SettingsSheetArtworkArrow(
    drawViewModel: DrawViewModel,
    sharedViewModel: SharedViewModel
) {
    // This single flag sets both the 0.6 alpha and the click branch, so the arrow looks faded
    // exactly when tapping it only toasts.
    val hasArtwork = drawViewModel.generationState.artwork != null
    Icon(
        Icons.Default.KeyboardArrowRight, contentDescription = null, modifier = Modifier
            .alpha(if (hasArtwork) 1f else 0.6f)
            .size(32.dp)
            .noEffectClickable(
                onClick = remember(hasArtwork, sharedViewModel, drawViewModel) {
                    {
                        // hasArtwork is a remember key, so the lambda is rebuilt when the flag
                        // flips; without it, the handler would keep the value it captured first
                        // and pick the stale branch.
                        if (!hasArtwork) {
                            sharedViewModel.toast(R.string.draw_first)

                        } else {
                            // The settings sheet is closed before the refine sheet is opened, so
                            // the two sheets swap.
                            drawViewModel.settingsSheetVisibleState = false
                            drawViewModel.refineSheetVisibleState = true
                        }
                    }
                }
            ), tint = Color(0x993F3C44),
    )
}
