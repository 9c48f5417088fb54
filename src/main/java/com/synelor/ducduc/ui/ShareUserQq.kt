/*
 * Shares content to a QQ friend by passing it straight to shareUtils, on the caller's dispatcher
 * and without reporting the share.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * 【我】分享到QQ好友
 */
suspend fun BasePostViewModel.shareUserQq(shareContent: ShareContent, context: Context, activity: Activity) : ShareResult {
    return shareUtils.shareToQQ(shareContent, context, activity)
}
