/*
 * V2 Redbook share with the same effect as shareActivityToPlatformRedbook.
 */
package com.synelor.ducduc.ui.screens.recommend

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * 红书分享
 */
suspend fun RecommendViewModel.shareActivityToPlatformV2Redbook(
    content: ShareContent,
): ShareResult {
    // Forwards only the content, and the ShareResult comes back unchanged.
    return shareUtils.shareToRedbook(content)
}
