/*
 * V2 QQ share that makes the same shareUtils.shareToQQ call as shareActivityToPlatformQQ.
 */
package com.synelor.ducduc.ui.screens.recommend

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * QQ分享
 */
suspend fun RecommendViewModel.shareActivityToPlatformV2QQ(
    content: ShareContent,
    context: Context,
    activity: Activity,
): ShareResult {
    // Context and Activity pass through as received, and the ShareResult is returned unchanged.
    return shareUtils.shareToQQ(content, context, activity)
}
