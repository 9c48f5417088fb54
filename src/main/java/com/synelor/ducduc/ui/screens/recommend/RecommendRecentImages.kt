/*
 * Suspends while the magic-publish view model loads its recent images.
 */
package com.synelor.ducduc.ui.screens.recommend

import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel

// 加载最近图片
suspend fun loadRecentImages(model: MagicPublishViewModel){
    model.getRecentImages()
}
