/*
 * Suspending wrapper that passes content, context and activity straight to shareUtils.shareToQQ
 * and returns its ShareResult unchanged.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

suspend fun BasePostViewModel.shareTopicQq(
    content: ShareContent,
    context: Context,
    activity: Activity
): ShareResult {
    return shareUtils.shareToQQ(content, context, activity)
}
