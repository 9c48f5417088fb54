/*
 * Builds a share payload from a user profile, passes it to the share helper matching platformId,
 * toasts the result, and then closes the share sheet. It is a suspend extension on
 * ProfileBaseViewModel that uses the view model's shareUtils, toaster and hideShareSheet.
 */
package com.synelor.ducduc.ui.screens.profile

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.track.ReportShareUser
import kotlinx.coroutines.delay

/**
 * 处理目标平台分享
 */
suspend fun ProfileBaseViewModel.shareToPlatform(
    profile: UserModel,
    platformId: String,
    context: Context,
    activity : Activity
) {
    // A null description becomes an empty string, and the webpage link carries userId as a query
    // parameter.
    val shareContent = ShareContent(
        title = "@${profile.userName} 也在哈基米创作哦，快来围观吧~",
        description = profile.description ?: "",
        thumbUrl = profile.avatar,
        webpageUrl = "https://share.app.example/profile2d?uid=${profile.userId}",
        userId = profile.userId
    )

    // An unrecognised platformId yields a Failure without attempting a share or calling
    // ReportShareUser.
    val result = when (platformId) {
        "wechat_session" -> {
            ReportShareUser(profile,"wechat")
            shareUtils.shareToWechatSession(shareContent)
        }

        "wechat_timeline" -> {
            ReportShareUser(profile,"wechat_timeline")
            shareUtils.shareToWechatTimeline(shareContent)
        }

        "qq" -> {
            ReportShareUser(profile,"qq")
            shareUtils.shareToQQ(shareContent,context,activity)
        }
        "qqzone" -> {
            ReportShareUser(profile,"qqzone")
            shareUtils.shareToQQ(shareContent,context,activity)
        }
        "redbook" -> shareUtils.shareToRedbook(shareContent)
        else -> ShareResult.Failure("不支持的平台")
    }

    when (result) {
        is ShareResult.Success -> toaster.toast("分享成功")
        is ShareResult.Failure -> toaster.toast("分享失败: ${result.message}")
    }
    // The sheet stays open for one second after the toast before it is hidden.
    delay(1000)
    hideShareSheet()
}
