/*
 * Shows the circle selection bottom sheet only while the shared model's circleSelectDialogVisible
 * flag is set.
 */
package com.synelor.ducduc.ui.dialog.circleselect

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel

@Composable
fun CicleSelectDialog(
    navController: NavController,
    model: SharedViewModel = hiltViewModel(),
) {
    val context = LocalContext.current

    if (model.circleSelectDialogVisible) {
        val me = model.me
        // No onClose or onDoneClick is passed, so dismissing the sheet only runs the helper's
        // close call.
        CircleSelectDialogScreen(navController)
    }
}
