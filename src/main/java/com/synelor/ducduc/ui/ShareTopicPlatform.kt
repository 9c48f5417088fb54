/*
 * Shares a post to one of five platforms chosen by a string id, then tells the user how it went.
 * It launches on viewModelScope and reports the share for every platform except redbook. It then
 * runs the matching shareUtils call on Dispatchers.IO and turns the returned ShareResult into a
 * toast. A success also reports completion for currShareTopic when one is set.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分享帖子到
 * 微信大厅、微信朋友圈
 * QQ大厅、QQ空间
 * 小红书
 */
fun BasePostViewModel.shareTopicPlatform(platformId:String, sharedViewModel: SharedViewModel, context: Context, shareContent:ShareContent, activity: Activity) {
    viewModelScope.launch {
        // Each branch yields a ShareResult. An unknown id such as "weibo" skips both reporting and
        // sharing, and the else branch turns it into a Failure.
        val shareResult = when (platformId) {
            // 微信大厅
            "wechat_session" -> {
                // The reported name is "wechat", not the platform id. Reporting comes before the
                // share, so it is sent whatever the result turns out to be.
                this@shareTopicPlatform.reportShare("wechat", sharedViewModel)
                withContext(Dispatchers.IO) {
                    this@shareTopicPlatform.shareUtils.shareToWechatSession(shareContent)
                }
            }

            // 微信朋友圈
            "wechat_timeline" -> {
                this@shareTopicPlatform.reportShare("wechat_timeline", sharedViewModel)
                withContext(Dispatchers.IO) {
                    this@shareTopicPlatform.shareUtils.shareToWechatTimeline(shareContent)
                }
            }

            // QQ大厅
            "qq" -> {
                this@shareTopicPlatform.reportShare("qq", sharedViewModel)
                withContext(Dispatchers.IO) {
                    this@shareTopicPlatform.shareUtils.shareToQQ(shareContent, context, activity)
                }
            }

            // QQ空间
            "qqzone" -> {
                this@shareTopicPlatform.reportShare("qqzone", sharedViewModel)
                withContext(Dispatchers.IO) {
                    this@shareTopicPlatform.shareUtils.shareToQQZone(shareContent, context, activity)
                }
            }

            // 小红书
            "redbook" -> {
                withContext(Dispatchers.IO) {
                    this@shareTopicPlatform.shareUtils.shareToRedbook(shareContent)
                }
            }

            else -> {
                ShareResult.Failure(context.getString(R.string.unsupported_platform))
            }
        }

        // This runs back on the scope's dispatcher once withContext returns. Results that are
        // neither Success nor Failure show no toast.
        when (shareResult) {
            is ShareResult.Success -> {
                toaster.toast(context.getString(R.string.share_success))
                // 上报一下
                currShareTopic?.run {
                    sharedViewModel.shareFinish("topic", this.uid)
                }
            }

            is ShareResult.Failure -> {
                toaster.toast(context.getString(R.string.share_failure))
            }

            else -> {

            }
        }
    }
}
