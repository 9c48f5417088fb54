/*
 * Suspending RecommendViewModel extension that sends content to a WeChat friend chat through
 * shareUtils.
 */
package com.synelor.ducduc.ui.screens.recommend

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * 微信好友分享
 */
suspend fun RecommendViewModel.shareActivityToPlatformV2WechatSession(content: ShareContent): ShareResult {
    // Needs no Context or Activity, unlike the QQ share.
    return shareUtils.shareToWechatSession(content)
}
