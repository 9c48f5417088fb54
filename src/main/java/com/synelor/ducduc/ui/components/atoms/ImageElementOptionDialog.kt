/*
 * Shows a bottom sheet of three actions (add to library, download, share) while the shared model's
 * long-click flag is set, and sends both sheet dismissal and the list's dismiss through one close
 * call.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper

@Composable
fun ImageElementOptionDialog(
    model: SharedViewModel = hiltViewModel(),
    onItemClick: ((Int) -> Unit)? = null,
) {
    // The sheet appears and disappears with this model flag, and nothing in this function sets it.
    if (model.imageElementLongClickDialogVisible) {
        // remember keeps one lambda instance across recompositions.
        val onClose = remember { { DialogHelper.closeImageElementLongClickDialog() } }
        // Opening fully skips the half-height state.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ImmersiveModalBottomSheet(
            onDismissRequest = remember { { onClose() } }, sheetState = sheetState,
            containerColor = Color.Transparent,
            dragHandle = null,
            immersive = false,
        ) {
            // The caller's onItemClick is passed through unchanged and may be null.
            OptionListBlackDialog(
                items = listOf(
                    SelectListDialogItem(
                        R.drawable.ic_add_white,
                        R.string.add_my_raw_material_library
                    ),
                    SelectListDialogItem(R.drawable.ic_download, R.string.download),
                    SelectListDialogItem(R.drawable.ic_share, R.string.share),
                ),
                onItemClick = onItemClick, onDismiss = onClose
            )
        }
    }
}
