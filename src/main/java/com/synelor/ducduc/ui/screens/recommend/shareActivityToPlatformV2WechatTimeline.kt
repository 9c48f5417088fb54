/*
 * Shares content to the WeChat timeline through shareUtils from RecommendViewModel.
 */
package com.synelor.ducduc.ui.screens.recommend

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * 微信朋友圈分享
 */
suspend fun RecommendViewModel.shareActivityToPlatformV2WechatTimeline(content: ShareContent): ShareResult {
    // Has the same shape as the session share, and only the shareUtils target differs.
    return shareUtils.shareToWechatTimeline(content)
}
