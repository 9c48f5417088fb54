package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel

@Composable
fun GenerateTaskDialogManager(
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {

    // Remembered per view-model trio, so it is rebuilt only when one changes. It always pops the
    // dialog queue and clears the task; the no-tip flag is saved only on success.
    val onGeneratingResult = remember(dialogViewModel, generateTaskViewModel, sharedViewModel) {
        { success: Boolean ->
            dialogViewModel.popNext()
            generateTaskViewModel.setGeneratingTask(null)
            if (success) {
                // Skipped when getInstance returns null.
                StateRepository.getInstance()?.setNoGeneratingTip(sharedViewModel.me?.userId)
            }
        }
    }
    GeneratingDialog(
        onGeneratingResult = onGeneratingResult,
    )

    // Each dismiss pops the queue before clearing its own task state.
    val onGeneratedDismiss = remember(dialogViewModel, generateTaskViewModel) {
        {
            dialogViewModel.popNext()
            generateTaskViewModel.setGeneratedTaskResult(null)
        }
    }
    GeneratedDialog(onDismiss = onGeneratedDismiss)

    val onInvitationDismiss = remember(dialogViewModel, generateTaskViewModel) {
        {
            dialogViewModel.popNext()
            generateTaskViewModel.setInvitationGeneratingTask(null)
        }
    }
    InvitationGeneratingDialog(
        onDismiss = onInvitationDismiss
    )

}
