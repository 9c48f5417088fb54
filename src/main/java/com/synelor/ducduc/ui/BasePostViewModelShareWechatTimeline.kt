/*
 * Shares an image to the WeChat timeline, using the GIF call when isGif is true, and returns its
 * ShareResult without an Activity.
 */
package com.synelor.ducduc.ui

import android.content.Context
import com.synelor.ducduc.network.model.ShareResult

internal suspend fun shareWechatTimelineResult(
    model: BasePostViewModel,
    isGif: Boolean,
    context: Context,
    shareImageUrl: String,
    userName: String,
): ShareResult = if (isGif) {
    model.shareUtils.shareGifToWechatTimeline(context, shareImageUrl, userName)
} else {
    model.shareUtils.shareImageToWechatTimeline(context, shareImageUrl, userName)
}
