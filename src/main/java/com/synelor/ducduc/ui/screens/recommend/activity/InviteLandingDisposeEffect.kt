/*
 * Supplies the dispose step for a Compose DisposableEffect. It clears the remembered image source
 * and, if the current invitation has a script, reports leaving the invite landing page with the
 * seconds since the invitation's createTime.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import androidx.compose.runtime.DisposableEffectResult
import com.synelor.ducduc.track.DucActivity
import com.synelor.ducduc.track.ReportExitInviteLandingPage
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel

internal class InviteLandingDisposeEffect(val recommendViewModel: RecommendViewModel): DisposableEffectResult {
    override fun dispose() {
        recommendViewModel.curImageSource = null
        recommendViewModel.curPlayingActivityInvitation?.let {
            // Without a script there is no activity to build, so no exit report is sent.
            // curPlayingActivityInvitation itself is left as it is.
            if (it.script != null) {
                val activity = DucActivity(
                    it.script.uid, it.script.name, it.script.type,
                    it.script.degree
                )
                recommendViewModel.curPlayingActivityInvitation?.let { current ->
                    ReportExitInviteLandingPage(
                        activity,
                        (System.currentTimeMillis() - current.createTime) / 1000
                    )
                }
            }
        }
    }
}
