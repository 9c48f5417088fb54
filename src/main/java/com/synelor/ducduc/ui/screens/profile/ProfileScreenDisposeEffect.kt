/*
 * Returned from a DisposableEffect so that profile-related shared state is reset when that effect
 * leaves composition.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.DisposableEffectResult

import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

class ProfileScreenDisposeEffect(
    private val navigateViewModel: NavigateViewModel,
    private val sharedViewModel: SharedViewModel,
) : DisposableEffectResult {

    /**
     * Clears the refresh flag first, then the pending comment payload, then the navigator's
     * post-element scene. Nothing here runs before disposal.
     */
    override fun dispose() {
        navigateViewModel.refreshProfileScreen = false
        // 清理评论状态
        sharedViewModel.commentPayload = null
        GlobalNavigator.resetSceneToShowPostElement()
    }
}
