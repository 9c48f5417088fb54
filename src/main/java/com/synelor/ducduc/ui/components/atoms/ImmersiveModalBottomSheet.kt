package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * A modal bottom sheet that, when [immersive], reaches under the navigation bar instead of
 * stopping above it, so a transparent sheet's own content decides where the bottom is.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImmersiveModalBottomSheet(
    onDismissRequest: () -> Unit,
    sheetState: SheetState = rememberModalBottomSheetState(),
    containerColor: Color = BottomSheetDefaults.ContainerColor,
    dragHandle: @Composable (() -> Unit)? = { BottomSheetDefaults.DragHandle() },
    immersive: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        containerColor = containerColor,
        dragHandle = dragHandle,
        contentWindowInsets = {
            if (immersive) WindowInsets(0, 0, 0, 0) else BottomSheetDefaults.windowInsets
        },
        content = content
    )
}

/**
 * A fully expanded, transparent, edge-to-edge sheet whose [content] draws its own panel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImmersiveBottomSheetDialog(
    onDismissRequest: () -> Unit,
    content: @Composable () -> Unit,
) {
    ImmersiveModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color.Transparent,
        dragHandle = null,
    ) {
        content()
    }
}
