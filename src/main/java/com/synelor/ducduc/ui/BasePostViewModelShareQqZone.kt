/*
 * Shares an image to QQ Zone, picking the GIF or still-image call by isGif, and returns its
 * ShareResult.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareResult

internal suspend fun shareQqZoneResult(
    model: BasePostViewModel,
    isGif: Boolean,
    shareImageUrl: String,
    context: Context,
    activity: Activity,
    userName: String,
): ShareResult = if (isGif) {
    model.shareUtils.shareGifDirectToQQZone(shareImageUrl, context, activity, userName)
} else {
    // This call takes context first and activity last, an argument order unlike the GIF call.
    model.shareUtils.shareImageDirectToQQZone(context, shareImageUrl, userName, activity)
}
