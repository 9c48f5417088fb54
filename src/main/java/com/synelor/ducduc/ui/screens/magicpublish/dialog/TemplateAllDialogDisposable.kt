/*
 * Serves as the cleanup result of a Compose DisposableEffect: when the effect leaves composition,
 * it closes the all-templates dialog in the view model and clears the shared dialog flag.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.runtime.DisposableEffectResult
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel

class TemplateAllDialogDisposable(
    private val viewModel: AIMagicViewModel,
    private val sharedViewModel: SharedViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.allTemplateDialogClose()
        sharedViewModel.isShowMoreTemplateDialog = false
    }
}
