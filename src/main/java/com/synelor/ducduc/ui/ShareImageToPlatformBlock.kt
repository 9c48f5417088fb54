/*
 * Shares an image to the platform chosen by platformId, then shows a toast with the outcome. For
 * the wechat_session, wechat_timeline, qq and qqzone ids it first builds a ReportShareUpdate and
 * calls viewModel.reportShare, then runs the platform share on Dispatchers.IO. Every branch yields
 * a ShareResult. On Success, sharedViewModel is also told that the element's share finished.
 * Callers build the block with all its state and call it as a suspend function.
 */
package com.synelor.ducduc.ui

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.ShareResult
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.track.ReportShareUpdate
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * userName is a Ref.ObjectRef, so its element is read only when a share runs, picking up whatever
 * value the holder set before invoke.
 */
class ShareImageToPlatformBlock(
    private val platformId: String,
    private val post: PostModel?,
    private val pageIndex: Int,
    private val commentNumber: Int,
    private val viewModel: BasePostViewModel,
    private val sharedViewModel: SharedViewModel,
    private val context: Context,
    private val element: PostElement?,
    private val isGif: Boolean,
    private val shareImageUrl: String,
    private val userName: Ref.ObjectRef<String>,
    private val activity: Activity
) {
    suspend operator fun invoke() {
        // An unknown platformId does no reporting and falls to the else branch, giving a Failure
        // that later shows the failure toast.
        val result = when (platformId) {
            "wechat_session" -> {
                // Elapsed view time is reported in seconds as a Float: a start 12,500 ms earlier
                // gives 12.5.
                ReportShareUpdate(post, pageIndex, commentNumber, (System.currentTimeMillis() - viewModel.viewStartTimestamp) / 1000.0f, "wechat")
                viewModel.reportShare("wechat", sharedViewModel)
                // Reporting runs on the caller's context; only the share call itself moves to
                // Dispatchers.IO.
                withContext(Dispatchers.IO) {
                    shareWechatSessionResult(viewModel, isGif, context, shareImageUrl, userName.element)
                }
            }
            "wechat_timeline" -> {
                ReportShareUpdate(post, pageIndex, commentNumber, (System.currentTimeMillis() - viewModel.viewStartTimestamp) / 1000.0f, "wechat_timeline")
                viewModel.reportShare("wechat_timeline", sharedViewModel)
                withContext(Dispatchers.IO) {
                    shareWechatTimelineResult(viewModel, isGif, context, shareImageUrl, userName.element)
                }
            }
            "redbook" -> withContext(Dispatchers.IO) {
                viewModel.shareUtils.shareImageToRedbook(shareImageUrl)
            }
            "qq" -> {
                ReportShareUpdate(post, pageIndex, commentNumber, (System.currentTimeMillis() - viewModel.viewStartTimestamp) / 1000.0f, "qq")
                viewModel.reportShare("qq", sharedViewModel)
                withContext(Dispatchers.IO) {
                    shareQqResult(viewModel, isGif, context, shareImageUrl, activity, userName.element)
                }
            }
            "qqzone" -> {
                ReportShareUpdate(post, pageIndex, commentNumber, (System.currentTimeMillis() - viewModel.viewStartTimestamp) / 1000.0f, "qqzone")
                viewModel.reportShare("qqzone", sharedViewModel)
                withContext(Dispatchers.IO) {
                    shareQqZoneResult(viewModel, isGif, shareImageUrl, context, activity, userName.element)
                }
            }
            else -> ShareResult.Failure(context.getString(R.string.unsupported_platform))
        }

        when (result) {
            is ShareResult.Success -> {
                viewModel.toaster.toast(context.getString(R.string.share_success))
                // The finish notice is sent only when an element exists; post uid may be passed as
                // null.
                element?.let {
                    sharedViewModel.shareFinish("element", it.uid, post?.uid)
                }
            }
            is ShareResult.Failure -> {
                viewModel.toaster.toast(context.getString(R.string.share_failure))
            }
        }
    }
}
