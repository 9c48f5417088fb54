/*
 * Reports the currently shared user, topic or, by default, post, then toasts the result.
 */
package com.synelor.ducduc.ui.screens.post

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.SharedViewModel

internal suspend fun reportCurrentContent(
    viewModel: BasePostViewModel,
    sharedViewModel: SharedViewModel
) {
    // success is null when the matching current item is unset, so no request is made.
    val success = if (viewModel.currShareType == "user") {
        // 正在分享的是用户, 对用户进行举报
        viewModel.currShareUser?.let { currShareUser ->
            viewModel.tipOffUser(currShareUser.userId)
        }
    } else if (viewModel.currShareType == "topic") {
        // Topics go through tipOffPost too, told apart from posts only by the "topic" argument.
        viewModel.currShareTopic?.let { currShareTopic ->
            viewModel.tipOffPost(currShareTopic.uid, "topic")
        }
    } else {
        viewModel.currSharePost?.let { currSharePost ->
            viewModel.tipOffPost(currSharePost.uid, "post")
        }
    }
    // Comparing with true sends both null and false to the failure toast.
    if (success == true) {
        sharedViewModel.toast(R.string.report_success)
    } else {
        sharedViewModel.toast(R.string.report_failure)
    }
}
