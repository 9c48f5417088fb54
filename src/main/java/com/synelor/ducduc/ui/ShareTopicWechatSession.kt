/*
 * Suspending wrapper that returns shareUtils.shareToWechatSession's ShareResult for the content,
 * adding nothing.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

suspend fun BasePostViewModel.shareTopicWechatSession(
    content: ShareContent
): ShareResult {
    return shareUtils.shareToWechatSession(content)
}
