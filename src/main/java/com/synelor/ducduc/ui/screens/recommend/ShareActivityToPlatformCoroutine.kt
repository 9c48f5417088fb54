/*
 * Sends an activity-invitation share to a per-platform handler chosen by platform id, then shows a
 * single success or failure toast based on the ShareResult type. The two entry points differ only
 * in which handlers they call.
 */
package com.synelor.ducduc.ui.screens.recommend

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * 活动邀请分享：按平台 id 分发到对应的分享实现，结果以 toast 提示。
 */
internal suspend fun shareActivityToPlatformCoroutine(
    platformId: String,
    model: RecommendViewModel,
    shareContent: ShareContent,
    context: Context,
    activity: Activity,
) {
    // An unknown id builds a Failure without calling any handler, so it still ends in the failure
    // toast.
    val result = when (platformId) {
        "wechat_session" -> shareToWechatSessionCoroutine(model, shareContent)
        "wechat_timeline" -> shareToWechatTimelineCoroutine(model, shareContent)
        "qq" -> shareToQqCoroutine(model, shareContent, context, activity)
        "qqzone" -> model.shareActivityToPlatformQQ(shareContent, context, activity)
        "redbook" -> model.shareActivityToPlatformRedbook(shareContent)
        else -> ShareResult.Failure(context.getString(R.string.unsupported_platform))
    }
    // The toast runs only after the suspending share call has returned.
    toastActivityShareResult(model, result)
}

/**
 * V2 活动邀请分享，平台分发同上。
 */
internal suspend fun shareActivityToPlatformV2Coroutine(
    platformId: String,
    context: Context,
    model: RecommendViewModel,
    shareContent: ShareContent,
    activity: Activity,
) {
    val result = when (platformId) {
        "wechat_session" -> model.shareActivityToPlatformV2WechatSession(shareContent)
        "wechat_timeline" -> model.shareActivityToPlatformV2WechatTimeline(shareContent)
        "qq" -> model.shareActivityToPlatformV2QQ(shareContent, context, activity)
        // QQ空间没有单独的活动分享，回落到 QQ 分享
        "qqzone" -> model.shareActivityToPlatformV2QQFallback(shareContent, context, activity)
        "redbook" -> model.shareActivityToPlatformV2Redbook(shareContent)
        else -> ShareResult.Failure(context.getString(R.string.unsupported_platform))
    }
    toastActivityShareResult(model, result)
}

/**
 * Only the result's type is used. The message carried by a Failure is not shown, and every failure
 * uses the share_failure text.
 */
private fun toastActivityShareResult(model: RecommendViewModel, result: ShareResult) {
    when (result) {
        is ShareResult.Success -> model.toaster.toast(R.string.share_success)
        is ShareResult.Failure -> model.toaster.toast(R.string.share_failure)
    }
}
