/*
 * Shows a bottom sheet that asks whether multi-input material should be an image or text, but only
 * while the shared view model's flag is set. Picking a row closes the sheet through DialogHelper
 * and opens the matching next step, which receives values read from the model. Dismissing the
 * sheet closes it without opening anything.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.bottom

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CreateSelectListDialog
import com.synelor.ducduc.ui.components.atoms.ImmersiveModalBottomSheet
import com.synelor.ducduc.ui.components.atoms.SelectListDialogItem
import com.synelor.ducduc.ui.dialog.DialogHelper

@Composable
fun MaterialMultiInputDialog(
    model: SharedViewModel = hiltViewModel<SharedViewModel>() // Sử dụng hilt để tạo ViewModel
) {
    // While the flag is false nothing is composed, so the remembered sheet state is discarded and
    // starts fresh each time the sheet opens.
    if (model.showMaterialMultiInputDialog) {
        // Skipping the partial state makes the sheet open straight to full height.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The sheet's own dismiss and the list's dismiss both use this callback, so either path
        // closes the dialog the same way.
        val onClose = {
            DialogHelper.hideMaterialMultiInputDialog()
        }
        // With a transparent container and no drag handle, the sheet adds no visible chrome around
        // the select list.
        ImmersiveModalBottomSheet(
            onDismissRequest = onClose,
            sheetState = sheetState,
            containerColor = Color.Transparent,
            dragHandle = null,
            content = {
                val list = listOf(
                    SelectListDialogItem(
                        icon = R.drawable.ic_ai_magic_multi_input_image, text = R.string.ai_magic_multi_input_image,
                    ),
                    SelectListDialogItem(
                        icon = R.drawable.ic_ai_magic_multi_input_text,
                        text = R.string.ai_magic_multi_input_text
                    ),
                )
                val onSelect = remember(model) {
                    { index: Int ->
                        when (index) {
                            // Index 0 is the first list item, the image row, so the list order
                            // must match these branches.
                            0 -> {
                                DialogHelper.hideMaterialMultiInputDialog()
                                DialogHelper.showSingleImageSelectDialog(
                                    model.showMaterialMultiInputJoinType,
                                    MediaType.IMAGE,
                                    model.inputMaterialUDID
                                )
                            }

                            // Index 1 is the text row. A null component name is passed as an empty
                            // string, and any other index does nothing.
                            1 -> {
                                DialogHelper.hideMaterialMultiInputDialog()
                                DialogHelper.showMaterialInputBar(
                                    model.materialMultiInputDialogComponentName ?: "",
                                    model.inputMaterialUDID
                                )
                            }
                        }
                    }
                }
                CreateSelectListDialog(
                    onDismiss = onClose,
                    items = list,
                    onSelect = onSelect
                )
            })
    }
}
