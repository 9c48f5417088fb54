/*
 * Passes each platform share straight to shareUtils and returns its ShareResult unchanged. Unlike
 * sharePlatform, these calls report nothing, keep the caller's dispatcher and show no toast, so
 * callers must handle those steps.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

internal suspend fun BasePostViewModel.shareToWechatSessionResult(shareContent: ShareContent): ShareResult {
    return shareUtils.shareToWechatSession(shareContent)
}

internal suspend fun BasePostViewModel.shareToWechatTimelineResult(shareContent: ShareContent): ShareResult {
    return shareUtils.shareToWechatTimeline(shareContent)
}

/**
 * The QQ and QQ Zone calls also need the context and activity, which are passed through as given.
 */
internal suspend fun BasePostViewModel.shareToQQResult(
    shareContent: ShareContent,
    context: Context,
    activity: Activity,
): ShareResult {
    return shareUtils.shareToQQ(shareContent, context, activity)
}

internal suspend fun BasePostViewModel.shareToQQZoneResult(
    shareContent: ShareContent,
    context: Context,
    activity: Activity,
): ShareResult {
    return shareUtils.shareToQQZone(shareContent, context, activity)
}

internal suspend fun BasePostViewModel.shareToRedbookResult(shareContent: ShareContent): ShareResult {
    return shareUtils.shareToRedbook(shareContent)
}
