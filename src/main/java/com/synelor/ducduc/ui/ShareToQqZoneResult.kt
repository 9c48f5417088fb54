/*
 * Invoking this object forwards the share content, context and activity to
 * viewModel.shareUtils.shareToQQZone and returns its ShareResult unchanged, so callers can treat
 * it as a suspend function.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

class ShareToQqZoneResult(private val viewModel: BasePostViewModel, private val shareContent: ShareContent, private val context: Context, private val activity: Activity) {
    suspend operator fun invoke(): ShareResult {
        return viewModel.shareUtils.shareToQQZone(shareContent, context, activity)
    }
}
