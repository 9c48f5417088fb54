/*
 * When the effect is disposed with joinType 2, it resets the community view model's guide step to
 * 2.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import androidx.compose.runtime.DisposableEffectResult
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel

class UserGuideStepDisposer(
    private val joinType: Int,
    private val communityViewModel: CommunityViewModel
) : DisposableEffectResult {
    override fun dispose() {
        if (joinType == 2) communityViewModel.userGuideStep = 2
    }
}
