/*
 * Suspending wrapper that forwards content, context and activity to shareUtils.shareToQQZone and
 * returns its ShareResult as is.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

suspend fun BasePostViewModel.shareTopicQqZone(
    content: ShareContent,
    context: Context,
    activity: Activity
): ShareResult {
    return shareUtils.shareToQQZone(content, context, activity)
}
