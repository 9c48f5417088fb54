/*
 * Shares a post to one of five platform ids inside the view model's coroutine scope, then shows a
 * toast with the outcome. Each branch except redbook first builds a ReportShareUpdate and calls
 * reportShare. It then calls the matching shareTopic helper on Dispatchers.IO, and that helper
 * hands off to shareUtils. The ShareResult that comes back picks the toast, and on Success a
 * non-null currSharePost also leads to sharedViewModel.shareFinish.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.ShareContent
import com.synelor.ducduc.network.model.ShareResult
import com.synelor.ducduc.track.ReportShareUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * post, pageIndex and commentNumber feed only the ReportShareUpdate tracking. activity reaches
 * only the two QQ calls, while context also supplies the toast and error strings.
 */
fun BasePostViewModel.shareToPlatform(
    platformId: String,
    post: PostModel,
    pageIndex: Int,
    commentNumber: Int,
    sharedViewModel: SharedViewModel,
    context: Context,
    shareContent: ShareContent,
    activity: Activity,
) {
    // Returns at once; the share and toast run later in viewModelScope, which starts on the main
    // thread and is cancelled with the view model.
    viewModelScope.launch {
        val result: ShareResult = when (platformId) {
            "wechat_session" -> {
                // The duration is the milliseconds elapsed since viewStartTimestamp divided by
                // 1000.0f, so 4500 ms gives 4.5. For this branch the tracking label is "wechat",
                // not the platform id.
                ReportShareUpdate(
                    post,
                    pageIndex,
                    commentNumber,
                    (System.currentTimeMillis() - viewStartTimestamp) / 1000.0f,
                    "wechat"
                )
                reportShare("wechat",sharedViewModel)
                // Only the share call runs on the IO dispatcher; afterwards the coroutine resumes
                // on the launching thread for the toast.
                withContext(Dispatchers.IO){
                    shareTopicWechatSession(shareContent)
                }
            }

            "wechat_timeline" -> {
                ReportShareUpdate(
                    post,
                    pageIndex,
                    commentNumber,
                    (System.currentTimeMillis() - viewStartTimestamp) / 1000.0f,
                    "wechat_timeline"
                )
                reportShare("wechat_timeline",sharedViewModel)
                withContext(Dispatchers.IO){
                    shareTopicWechatTimeline(shareContent)
                }
            }

            "qq" -> {
                ReportShareUpdate(
                    post,
                    pageIndex,
                    commentNumber,
                    (System.currentTimeMillis() - viewStartTimestamp) / 1000.0f,
                    "qq"
                )
                reportShare("qq",sharedViewModel)
                withContext(Dispatchers.IO){
                    shareTopicQq(shareContent, context, activity)
                }
            }

            "qqzone" -> {
                ReportShareUpdate(
                    post,
                    pageIndex,
                    commentNumber,
                    (System.currentTimeMillis() - viewStartTimestamp) / 1000.0f,
                    "qqzone"
                )
                reportShare("qqzone",sharedViewModel)
                withContext(Dispatchers.IO){
                    shareTopicQqZone(shareContent, context, activity)
                }
            }

            // Redbook shares are not reported
            "redbook" -> {
                withContext(Dispatchers.IO){
                    shareTopicRedbook(shareContent)
                }
            }

            else -> ShareResult.Failure(context.getString(R.string.unsupported_platform))
        }

        when (result) {
            is ShareResult.Success -> {
                toaster.toast(context.getString(R.string.share_success))
                // Only currSharePost is checked here, not the post argument, and shareFinish is
                // skipped when it is null.
                with(currSharePost){
                    this?.let {
                        sharedViewModel.shareFinish("post",uid,entryPostId)
                    }
                }
            }

            is ShareResult.Failure -> {
                toaster.toast(context.getString(R.string.share_failure))
            }
        }
    }
}
