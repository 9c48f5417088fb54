/*
 * Shares an image to QQ through the view model's share utilities, picking the GIF call when isGif
 * is true, and returns that call's ShareResult.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareResult

internal suspend fun shareQqResult(
    model: BasePostViewModel,
    isGif: Boolean,
    context: Context,
    shareImageUrl: String,
    activity: Activity,
    userName: String,
): ShareResult = if (isGif) {
    model.shareUtils.shareGifDirectToQQ(context, shareImageUrl, activity, userName)
} else {
    model.shareUtils.shareImageDirectToQQ(context, shareImageUrl, activity, userName)
}
