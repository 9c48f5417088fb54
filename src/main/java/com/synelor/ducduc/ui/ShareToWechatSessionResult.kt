/*
 * Invoking this object forwards its share content to viewModel.shareUtils.shareToWechatSession and
 * returns that ShareResult unchanged.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

class ShareToWechatSessionResult(private val viewModel: BasePostViewModel, private val shareContent: ShareContent) {
    suspend operator fun invoke(): ShareResult {
        return viewModel.shareUtils.shareToWechatSession(shareContent)
    }
}
