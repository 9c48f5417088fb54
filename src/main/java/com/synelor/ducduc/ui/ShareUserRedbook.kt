/*
 * Passes content straight to shareUtils for redbook, on the caller's dispatcher, with no reporting
 * or toast.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

/**
 * 【我】分享到小红书
 */
suspend fun BasePostViewModel.shareUserRedbook(shareContent: ShareContent) : ShareResult {
    return shareUtils.shareToRedbook(shareContent)
}
