/*
 * Shows the system message that DialogViewModel currently holds, as a full-width column: the
 * message content on top and a round close button below it. Nothing is composed unless the
 * visibility flag is set and the content is non-null. Every way out goes through popNext: the
 * dialog's dismiss request and the close button both call it. The view model then decides what
 * comes next in the queue.
 */
package com.synelor.ducduc.ui.dialog.systemmessage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.modifiers.noEffectClickable

/**
 * The queued system-message dialog: shows DialogViewModel's current system message while its turn
 * in the dialog queue lasts. Closing it moves the queue on.
 */
@Composable
fun SystemMessageDialog(
    navController: NavController,
    dialogViewModel: DialogViewModel = hiltViewModel(),
) {
    // Both guards must pass. A visible flag with null content also renders nothing.
    if (!dialogViewModel.systemMessageDialogVisible) return
    val message = dialogViewModel.systemMessageDialogContent ?: return

    // With dismissOnClickOutside off, tapping the scrim does nothing. Back still raises
    // onDismissRequest, because Compose keeps dismissOnBackPress on by default.
    // usePlatformDefaultWidth = false lets the column span the full width instead of the platform
    // dialog width.
    Dialog(
        onDismissRequest = { dialogViewModel.popNext() },
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnClickOutside = false)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Receives the NavController and the view model, so the message body can navigate and
            // act on the queue itself.
            SystemMessageDialogContent(navController = navController, message = message, dialogViewModel = dialogViewModel)
            // A 36dp circle of 30% white. Tapping it calls popNext, the same call as a dismiss
            // request.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(Color.White.copy(alpha = 0.3f), CircleShape)
                    .noEffectClickable { dialogViewModel.popNext() },
                contentAlignment = Alignment.Center
            ) {
                // The contentDescription from R.string.close is what accessibility services
                // announce for this button.
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.close),
                    modifier = Modifier.size(22.dp),
                    tint = Color.White
                )
            }
        }
    }
}
