/*
 * Makes the same shareUtils.shareToQQ call as the other QQ extensions and adds no retry or
 * alternate route of its own.
 */
package com.synelor.ducduc.ui.screens.recommend

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * QQ分享
 */
suspend fun RecommendViewModel.shareActivityToPlatformV2QQFallback(
    content: ShareContent,
    context: Context,
    activity: Activity,
): ShareResult {
    // Returns whatever ShareResult shareUtils produces.
    return shareUtils.shareToQQ(content, context, activity)
}
