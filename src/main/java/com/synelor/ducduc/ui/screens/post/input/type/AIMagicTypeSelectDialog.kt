/*
 * Shows a fully expanded bottom sheet that lists the image, GIF and video creation titles whenever
 * the shared view model's visibility flag is set. Picking a row stores the matching MediaType as
 * the second creation type, then closes the sheet through DialogHelper.
 */
package com.synelor.ducduc.ui.screens.post.input.type

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CreateSelectListDialog
import com.synelor.ducduc.ui.components.atoms.ImmersiveModalBottomSheet
import com.synelor.ducduc.ui.components.atoms.SelectListDialogItem
import com.synelor.ducduc.ui.dialog.DialogHelper

/**
 * Bottom sheet for choosing the media type of an AI magic creation.
 */
@Composable
fun AIMagicTypeSelectDialog(model: SharedViewModel = hiltViewModel()) {
  // Nothing is composed while the flag is false, so the sheet state is created fresh each time it
  // opens.
  if (model.aimagicTypeSelectDialogVisible) {
    model.me
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Remembered so the same close lambda is reused across recompositions.
    val onClose = remember { { DialogHelper.closeAImagicTypeSelectDialog() } }
    ImmersiveModalBottomSheet(
      onDismissRequest = remember { { onClose() } },
      sheetState = sheetState,
      containerColor = Color.Transparent,
      dragHandle = null) {
      CreateSelectListDialog(
        onDismiss = onClose,
        items =
          listOf(
            SelectListDialogItem(
              label = MediaType.IMAGE.typeTitleCnOfCreation
            ),
            SelectListDialogItem(
              label = MediaType.GIF.typeTitleCnOfCreation
            ),
            SelectListDialogItem(
              label = MediaType.VIDEO.typeTitleCnOfCreation
            )),
        onSelect =
          remember(model) {
            {
              // The row index goes straight into MediaType.entries, so the rows must follow the
              // enum's declaration order. For example, the second row (index 1) gives entries[1],
              // which is GIF only if GIF is declared second.
              model.updateAIMagicSecondCreationType(MediaType.entries[it])
              // The type is stored before the sheet is hidden.
              DialogHelper.closeAImagicTypeSelectDialog()
            }
          })
    }
  }
}
