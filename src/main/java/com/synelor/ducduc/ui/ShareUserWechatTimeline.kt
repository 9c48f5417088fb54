/*
 * Hands content to shareUtils for a WeChat timeline share on the caller's dispatcher, without
 * reporting it.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * 【我】分享到微信朋友圈
 */
suspend fun BasePostViewModel.shareUserWechatTimeline(shareContent: ShareContent) : ShareResult {
    return shareUtils.shareToWechatTimeline(shareContent)
}
