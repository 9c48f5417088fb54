/*
 * Hands the QQ share to the view model's shareUtils, passing the context and activity, and returns
 * its ShareResult unchanged.
 */
package com.synelor.ducduc.ui.screens.recommend

import android.app.Activity
import android.content.Context

import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult

internal suspend fun shareToQqCoroutine(model: RecommendViewModel, shareContent: ShareContent, context: Context, activity: Activity): ShareResult = model.shareUtils.shareToQQ(shareContent, context, activity)
