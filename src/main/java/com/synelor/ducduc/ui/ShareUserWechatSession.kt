/*
 * Hands content to shareUtils for a WeChat session share on the caller's dispatcher, without
 * reporting it.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * 【我】分享到微信好友
 */
suspend fun BasePostViewModel.shareUserWechatSession(shareContent: ShareContent) : ShareResult {
    return shareUtils.shareToWechatSession(shareContent)
}
