/*
 * Shows the save-or-discard dialog when showDropConfirmModel turns true. Without edits, the
 * LaunchedEffect leaves at once through drop and no dialog appears. With edits, Cancel runs drop,
 * Confirm runs confirmTextEdit at canvasWidthPx × canvasHeightPx, and dismissing only hides the
 * request.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CustomDialog
import kotlinx.coroutines.launch

/**
 * 贴纸、文字编辑页的退出确认，showDropConfirmModel 为 true 时出现。没有改动时直接退出；
 * 有改动时可保存（按给出的像素大小导出，同确认）或放弃（回到进入时的元素）后退出。
 */
@Composable
fun ExitDialog(
    navController: NavController,
    shareWidth: Int = 0,
    shareHeight: Int = 0,
    canvasWidthPx: Int = shareWidth,
    canvasHeightPx: Int = shareHeight,
    viewModel: CanvasItemViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val show = viewModel.showDropConfirmModel

    fun drop() {
        // This is set before navigating, so the back key gets default handling during the exit.
        viewModel.isProcessingExit = true
        viewModel.showDropConfirmModel = false
        viewModel.dropChanges()
        navController.navigateUp()
    }

    // Keyed on show, so the check runs each time the request changes, reading isEdited at that
    // moment.
    LaunchedEffect(show) {
        if (show && !viewModel.isEdited) drop()
    }

    CustomDialog(
        show = show && viewModel.isEdited,
        title = stringResource(R.string.save_draft_and_exit_title),
        text = stringResource(R.string.save_draft_and_exit_content),
        confirmButtonText = stringResource(R.string.save_draft_and_exit_btn_confirm),
        dismissButtonText = stringResource(R.string.save_draft_and_exit_btn_cancel),
        onDismiss = { viewModel.showDropConfirmModel = false },
        onCancel = { drop() },
        onConfirm = {
            viewModel.showDropConfirmModel = false
            viewModel.isProcessingExit = true
            scope.launch {
                // With a 0×0 size (the defaults) or a failed export, confirmTextEdit returns
                // without navigating. The flag is then cleared so the page stays usable.
                confirmTextEdit(viewModel, context, canvasWidthPx, canvasHeightPx, navController, sharedViewModel)
                viewModel.isProcessingExit = false
            }
        },
    )
}
