/*
 * Wraps the circle selection content in a full-height modal bottom sheet with no drag handle.
 * Dismissing the sheet first closes the dialog through DialogHelper, then runs the optional
 * onClose callback. Both callbacks are also passed on to CircleSelectContentPanel.
 */
package com.synelor.ducduc.ui.dialog.circleselect

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.ImmersiveModalBottomSheet
import com.synelor.ducduc.ui.dialog.DialogHelper

@Composable
fun CircleSelectDialogScreen(
    navController: NavController,
    onClose: (() -> Unit)? = null,
    onDoneClick: (() -> Unit)? = null,
    model: SharedViewModel = hiltViewModel()
) {
    val bottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true // Always show full height
    )

    // The transparent container color leaves the sheet's visible background to the content panel.
    ImmersiveModalBottomSheet(
        onDismissRequest = { DialogHelper.closeCircleSelectDialog(); onClose?.invoke() },
        sheetState = bottomSheetState,
        containerColor = Color.Transparent,
        dragHandle = null,
    ) {
        CircleSelectContentPanel(navController, onClose, onDoneClick)
    }

}
