/*
 * Shares a post to the platform named by platformId, then tells the user how it went. The platform
 * branch usually calls reportShare first, then runs the matching shareUtils call on
 * Dispatchers.IO. The ShareResult it gets back decides whether a success or failure toast is
 * shown. An unknown id never reaches shareUtils and only leads to the failure toast.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BasePostViewModel.sharePlatform(
    platformId: String,
    sharedViewModel: SharedViewModel,
    context: Context,
    successCall: (() -> Unit)?,
    shareContent: ShareContent,
    activity: Activity,
) {
    // reportShare runs before the share attempt, so a share is reported even when the platform
    // call then fails.
    val result = when (platformId) {
        "wechat_session" -> {
            // The reported name here is "wechat", not the platformId "wechat_session".
            reportShare("wechat", sharedViewModel)
            // withContext moves the share call onto IO and returns its result to the caller's
            // context, where the toasts below are shown.
            withContext(Dispatchers.IO) {
                shareUtils.shareToWechatSession(shareContent)
            }
        }

        "wechat_timeline" -> {
            reportShare("wechat_timeline", sharedViewModel)
            withContext(Dispatchers.IO) {
                shareUtils.shareToWechatTimeline(shareContent)
            }
        }

        "qq" -> {
            reportShare("qq", sharedViewModel)
            withContext(Dispatchers.IO) {
                shareUtils.shareToQQ(shareContent, context, activity)
            }
        }

        "qqzone" -> {
            reportShare("qqzone", sharedViewModel)
            withContext(Dispatchers.IO) {
                shareUtils.shareToQQZone(shareContent, context, activity)
            }
        }

        // Redbook shares are not reported.
        "redbook" -> {
            withContext(Dispatchers.IO) {
                shareUtils.shareToRedbook(shareContent)
            }
        }

        else -> ShareResult.Failure(context.getString(R.string.unsupported_platform))
    }

    // The toast uses a fixed string, so a Failure's own message, such as the unsupported-platform
    // text, is not shown.
    when (result) {
        is ShareResult.Success -> {
            toaster.toast(context.getString(R.string.share_success))
            // successCall runs only after a Success and after the toast, and is skipped when null.
            successCall?.invoke()
        }

        is ShareResult.Failure -> {
            toaster.toast(context.getString(R.string.share_failure))
        }

    }
}
