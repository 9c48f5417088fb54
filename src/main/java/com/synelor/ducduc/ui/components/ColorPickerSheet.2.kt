package com.synelor.ducduc.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The Color Selector Bottom Sheet Wrapper.
 * Shows the color selector in a modal bottom sheet while [show] is true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColorSelectorSheet(
    initialColor: Color = Color.Red,
    currentColor: Color = Color.Red,
    show: Boolean,
    onDismiss: () -> Unit,
    onColorSelected: (Color) -> Unit,
    onColorChanged: (Color) -> Unit,
    resetOpacity: Boolean = false,
    onRequestScreenColorPicker: ((ScreenColorInfo) -> Unit) -> Unit = {}
) {
    var currentTabIndex by remember { mutableStateOf(0) }

    // Created outside the show check, so it persists while the sheet is hidden.
    // skipPartiallyExpanded makes the sheet open at full height, and confirmValueChange accepts
    // every state change, so a drag down can always dismiss it.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { true }
    )

    // The sheet exists only while show is true. Swiping or tapping outside only calls onDismiss,
    // so the caller must set show to false to close it.
    if (show) {
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            containerColor = Color.White,
            tonalElevation = 0.dp,
            dragHandle = { BottomSheetDefaults.DragHandle() }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Gets the same onDismiss as the sheet, so closing from inside the selector
                // matches swiping it away.
                ColorSelector(
                    initialColor = initialColor,
                    currentColor = currentColor,
                    onDismiss = onDismiss,
                    onColorSelected = onColorSelected,
                    onColorChanged = onColorChanged,
                    resetOpacity = resetOpacity,
                    onRequestScreenColorPicker = onRequestScreenColorPicker,
                    onTabChanged = { tab -> currentTabIndex = tab }
                )
                // Spacing below the selector
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
