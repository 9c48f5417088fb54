/*
 * Invoking this object forwards its share content to viewModel.shareUtils.shareToWechatTimeline
 * and returns that ShareResult unchanged.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

class ShareToWechatTimelineResult(private val viewModel: BasePostViewModel, private val shareContent: ShareContent) {
    suspend operator fun invoke(): ShareResult {
        return viewModel.shareUtils.shareToWechatTimeline(shareContent)
    }
}
