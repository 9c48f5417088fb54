/*
 * Renders a 36 dp colour wheel for the background colour currently held in the draw view model's
 * generation state, read again on each composition.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.ui.components.atoms.ColorWheel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel

@Composable
internal fun SettingsSheetColorWheel(
    drawViewModel: DrawViewModel
) {
    ColorWheel(drawViewModel.generationState.backgroundColor, modifier = Modifier.size(36.dp))
}
