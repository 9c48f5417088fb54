package com.synelor.ducduc.ui.screens.community.square

import androidx.compose.runtime.DisposableEffectResult

import com.synelor.ducduc.ui.NavigateViewModel

/**
 * Clears the community screen refresh flag when the effect leaves the composition.
 */
public class CommunityScreenDisposeEffect(
    private val navigateViewModel: NavigateViewModel
) : DisposableEffectResult {
    /**
     * This runs when the effect leaves the composition and always writes false, whatever the flag
     * held.
     */
    public override fun dispose() {
        navigateViewModel.refreshCommunityScreen = false
    }
}
