/*
 * Handles an activity-invitation deep link. A user with no profile is sent to phone login;
 * otherwise it queries the MAGIC_RABBIT NPC and then fetches the invitation for the target's id.
 */
package com.synelor.ducduc.ui.screens.main

import com.synelor.ducduc.ui.MAGIC_RABBIT
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

internal suspend fun playInvitationDeepLink(
    sharedViewModel: SharedViewModel,
    npcViewModel: NpcViewModel,
    recommendViewModel: RecommendViewModel,
    newTarget: NavigateTarget
) {
    // 未登录先跳转登录页
    if (sharedViewModel.me == null) {
        navigateSafely(GlobalHolder.sharedNavController(), "PHONE_LOGIN")
        return
    }
    // 先查询魔法兔子，再获取活动邀请
    npcViewModel.queryNpc(MAGIC_RABBIT)

    // A target without an id stops here after the NPC query, so no invitation is requested.
    val activityId = newTarget.id ?: return
    recommendViewModel.getPlayingActivityInvitation(activityId)
}
