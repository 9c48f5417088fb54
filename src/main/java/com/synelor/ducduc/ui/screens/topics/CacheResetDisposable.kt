/*
 * Clears both topic image-selection caches, the cover one and the images one, when the effect that
 * returned this result leaves the composition.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.runtime.DisposableEffectResult

import com.synelor.ducduc.cache.GlobalCacheManager

/**
 * 缓存清理效果
 */
internal class CacheResetDisposable : DisposableEffectResult {
    override fun dispose() {
        GlobalCacheManager.resetTopicCoverSelectImageCache()
        GlobalCacheManager.resetTopicImagesSelectImageCache()
    }
}
