package com.synelor.ducduc.ui.dialog.imageselect

import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.ImmersiveModalBottomSheet
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.tutorial.TutorialViewModel

/**
 * 选图弹窗入口组件 / Image select dialog entry screen.
 *
 * 当底部弹窗完全展开后，通知 TutorialViewModel（setBottomSheetFullyVisible true）。
 *
 * Notifies TutorialViewModel once the bottom sheet is fully expanded.
 *
 * @param onClose      关闭弹窗时回调（可 null）/ Called when the sheet is closed (may be null)
 * @param onDoneClick  点击完成后回调（可 null）/ Called on done (may be null)
 * @param sharedViewModel 共享 UI 状态的 ViewModel / Shared UI state ViewModel
 * @param tutorialViewModel 教程状态 VM / VM for tutorial state
 */
@Composable
fun ImageSelectDialogScreen(
    onClose: (() -> Unit)? = null,
    onDoneClick: (() -> Unit)? = null,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    tutorialViewModel: TutorialViewModel = hiltViewModel(),
) {
    // 使用 skipPartiallyExpanded = true，弹窗直接全展开不分两步拉起
    // Use skipPartiallyExpanded = true so the sheet fully expands in one motion.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // 底部弹窗完全展开时通知教程系统
    // Notify tutorial system once the sheet is fully expanded.
    LaunchedEffect(sheetState.currentValue) {
        // Reruns on every sheet value change, but only Expanded sets the flag; it is never set
        // back to false here, so hiding the sheet leaves it true.
        if (sheetState.currentValue == SheetValue.Expanded) {
            tutorialViewModel.setBottomSheetFullyVisible(true)
        }
    }

    // 关闭时移除弹窗引用，再转发给调用方
    // On dismiss, close the dialog and forward to the caller.
    val onClickCloseButton: () -> Unit = remember(onClose) {
        {
            // The helper is closed before the caller's callback runs; when onClose is null, only
            // this call happens.
            DialogHelper.closePublishModeSelectDialog()
            onClose?.invoke()
        }
    }
    // With a transparent container and no drag handle, only what the content panel draws is
    // visible.
    ImmersiveModalBottomSheet(
        onDismissRequest = onClickCloseButton,
        sheetState = sheetState,
        containerColor = Color.Transparent,
        dragHandle = null,
    ) {
        ImageSelectContentPanel(
            onBack = onClose,
            onConfirm = onDoneClick,
        )
    }
}
