/*
 * Cleanup for a composition effect: on disposal it clears the shared remix target and temporary
 * prompt and turns off the publish view model's saveState.
 */
package com.synelor.ducduc.ui.screens.magicpublish

import androidx.compose.runtime.DisposableEffectResult
import com.synelor.ducduc.ui.SharedViewModel

class AIMagicScreenDisposable(
    private val sharedViewModel: SharedViewModel,
    private val viewModel: MagicPublishViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        sharedViewModel.currentRemixTargetInfo = null

        sharedViewModel.tempUserPrompt = null
        viewModel.saveState = false
    }
}
