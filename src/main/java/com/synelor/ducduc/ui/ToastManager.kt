/*
 * Shows a platform toast from the toast state held in SharedViewModel, using either a plain
 * message or a string resource, then asks the model to close the toast two seconds later.
 */
package com.synelor.ducduc.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.delay

@Composable
fun ToastManager(model: SharedViewModel = hiltViewModel()) {
    val context = LocalContext.current

    val showToast = model.showToast
    val toastMessage = model.toastMessage
    val toastMessageResId = model.toastMessageResId

    // Re-run whenever the toast state changes; show the toast, then close it after a delay
    LaunchedEffect(showToast, toastMessage, toastMessageResId) {
        if (model.showToast) {
            // Exactly one source must be set: if both text and resource ID are present, or neither
            // is, no toast appears, yet the delay and close still run.
            if (model.toastMessage.isBlank() && model.toastMessageResId != null) {
                val message = context.getString(model.toastMessageResId!!)
                SingleToastManager.showToast(context, message)
            } else if (model.toastMessage.isNotBlank() && model.toastMessageResId == null) {
                SingleToastManager.showToast(context, model.toastMessage)
            }

            delay(2000L)
            model.closeToast()
        }
    }
}
