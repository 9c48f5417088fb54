/*
 * Shares the current play activity to a chosen platform using an invite code. It reports the
 * share, then checks that no invitation is being played and that a user image exists. If no
 * invitation is cached, it creates one, then passes the code, thumbnail and stage to
 * shareActivityToPlatformV2.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.track.ReportInvitorShare
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.sheets.SharePlatform
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel

/**
 * 分享平台
 */
internal suspend fun shareActivityToPlatform(recommendViewModel: RecommendViewModel, platform: SharePlatform, sharedViewModel: SharedViewModel, context: Context) {
    // Without activity content, the function returns quietly before any report is sent.
    val content = recommendViewModel.curPlayActivityContent ?: return
    ReportInvitorShare("activity_popup", platform.channel, sharedViewModel.me, content)
    val userImage = recommendViewModel.userImage
    if (recommendViewModel.curPlayingActivityInvitation != null || userImage == null) {
        sharedViewModel.toast("邀请失败，请退出重试一下鸭~")
        return
    }
    // The invitation is kept on the view model, so later shares reuse it instead of creating
    // another.
    if (recommendViewModel.latestInvitation == null) {
        // 需要先在创建一下邀请码
        recommendViewModel.latestInvitation =
            recommendViewModel.sendPlayActivityInvitation(content.uid ?: "", userImage)

    }
    val name = sharedViewModel.me?.userName ?: ""
    if (recommendViewModel.latestInvitation?.inviteCode != null) {
        // Thumbnail order is the v2 thumbnail, then the v2 dialogCover, then the content cover.
        recommendViewModel.shareActivityToPlatformV2(
            userName = name,
            playName = content.name,
            code = recommendViewModel.latestInvitation!!.inviteCode!!,
            platformId = platform.id,
            thumbnail = content.style?.v2?.thumbnail
                ?: content.style?.v2?.dialogCover
                ?: content.cover,
            stageId = recommendViewModel.latestInvitation!!.stageId,
            scope = sharedViewModel.backgroundScope,
            context = context,
            activity = sharedViewModel.componentActivity as Activity
        )
    } else {
        sharedViewModel.toast("无法获取分享码，请重试鸭~")
    }
}
