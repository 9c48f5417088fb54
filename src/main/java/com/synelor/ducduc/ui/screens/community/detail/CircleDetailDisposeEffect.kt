/*
 * Resets shared screen state when the circle detail screen's disposable effect ends.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.runtime.DisposableEffectResult

import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

class CircleDetailDisposeEffect(
    private val navigateViewModel: NavigateViewModel,
    private val sharedViewModel: SharedViewModel
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change, so the refresh
     * flag, comment payload and scene reset happen at that point.
     */
    override fun dispose() {
        navigateViewModel.run {
            refreshProfileScreen = false
        }
        sharedViewModel.commentPayload = null
        GlobalNavigator.resetSceneToShowPostElement()
    }
}
