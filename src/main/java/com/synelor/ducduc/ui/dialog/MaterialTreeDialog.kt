/*
 * Shows the app-wide dialog that displays an AI element's material tree. It composes only while
 * SharedViewModel.materialTreeDialogVisible is true and materialTreeDialogPostElement is set. Both
 * the dialog's dismiss request and the close icon go through
 * DialogHelper.hideAiMaterialTreeDialogIfExist, so hiding it is left to that helper rather than
 * done with local state.
 */
package com.synelor.ducduc.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.AiMaterialTree
import com.synelor.ducduc.ui.modifiers.noEffectClickable

/**
 * The global overlay that shows how an AI element was made (its material tree), opened by
 * DialogHelper.showAiMaterialTreeDialog with the element and its post.
 */
@Composable
fun MaterialTreeDialog(sharedViewModel: SharedViewModel) {
    // Both conditions must hold. A visible flag with no element still renders nothing.
    if (!sharedViewModel.materialTreeDialogVisible) return
    val postElement = sharedViewModel.materialTreeDialogPostElement ?: return

    // Turning off the platform default width lets the dialog span the full window. The horizontal
    // padding below then leaves a 16dp margin on each side.
    Dialog(
        onDismissRequest = { DialogHelper.hideAiMaterialTreeDialogIfExist() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The padding is applied before the background, so the 16dp margin stays outside the white
        // card. The bottom padding comes after the background, giving 20dp of white space inside
        // the card's bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .background(Color.White, RoundedCornerShape(24.dp))
                .padding(bottom = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.close),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(12.dp)
                        .size(24.dp)
                        .noEffectClickable { DialogHelper.hideAiMaterialTreeDialogIfExist() },
                    tint = Color(0xFF101010)
                )
            }
            // The tree is drawn read-only, with showSelection false, from the post model and
            // element stored on SharedViewModel.
            AiMaterialTree(
                model = sharedViewModel.materialTreeDialogPostModel,
                postElement = postElement,
                showSelection = false,
            )
        }
    }
}
