/*
 * Hands Redbook sharing from RecommendViewModel to shareUtils inside a coroutine.
 */
package com.synelor.ducduc.ui.screens.recommend

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * 红书分享
 */
suspend fun RecommendViewModel.shareActivityToPlatformRedbook(content: ShareContent): ShareResult {
    // Needs only the content, unlike the QQ share.
    return shareUtils.shareToRedbook(content)
}
