/*
 * Lays out the selected mode's text followed by a small down arrow within a row. Both use the same
 * grey, and the text is set in the medium font. The text comes from a state holder passed in by
 * the caller, so the caller controls what the label shows.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.ui.fonts.sourceHanMedium

@Composable
private fun RowScope.SettingsSheetModeLabel(
    selectedModeDelegate: MutableState<String>
) {
    // Reading through the delegate subscribes this composable, so a new value written to the state
    // elsewhere recomposes the label with the updated text.
    val selectedMode by selectedModeDelegate
    Text(
        selectedMode, modifier = Modifier, Color(0x993F3C44), 12.sp, fontFamily = sourceHanMedium
    )
    Icon(
        Icons.Default.KeyboardArrowDown,
        contentDescription = null,
        modifier = Modifier.size(16.dp
        ),
        tint = Color(0x993F3C44)
    )
}
