/*
 * Suspending RecommendViewModel extension that hands QQ sharing over to shareUtils.
 */
package com.synelor.ducduc.ui.screens.recommend

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * QQ分享
 */
suspend fun RecommendViewModel.shareActivityToPlatformQQ(content: ShareContent, context: Context, activity: Activity): ShareResult {
    // Both the Context and the Activity are passed on, and the ShareResult comes back unchanged.
    return shareUtils.shareToQQ(content, context, activity)
}
