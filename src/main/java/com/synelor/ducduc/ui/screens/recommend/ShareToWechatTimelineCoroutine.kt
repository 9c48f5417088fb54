/*
 * Suspends on the view model's shareUtils to share content to the WeChat timeline and returns its
 * result as is.
 */
package com.synelor.ducduc.ui.screens.recommend

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

internal suspend fun shareToWechatTimelineCoroutine(model: RecommendViewModel, shareContent: ShareContent): ShareResult = model.shareUtils.shareToWechatTimeline(shareContent)
