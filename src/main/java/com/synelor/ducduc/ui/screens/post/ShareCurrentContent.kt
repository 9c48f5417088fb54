/*
 * Sends the currently shared item to the platform named by platformId, picking the view model's
 * user, topic, circle or post share method by currShareType. Each branch casts componentActivity
 * to Activity, which fails unless it holds one.
 */
package com.synelor.ducduc.ui.screens.post

import android.app.Activity
import android.content.Context
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.SharedViewModel
import kotlinx.coroutines.CoroutineScope

internal suspend fun shareCurrentContent(
    viewModel: BasePostViewModel, platformId: String, coroutineScope: CoroutineScope,
    context: Context, sharedViewModel: SharedViewModel
) {
    // A missing item for the chosen type makes the call do nothing.
    if (viewModel.currShareType == "user") {
        viewModel.currShareUser?.let {
            viewModel.shareUserPlatform(
                platformId, coroutineScope, context, sharedViewModel.componentActivity as Activity,
                it, sharedViewModel
            )
        }
    } else if (viewModel.currShareType == "topic") {
        viewModel.currShareTopic?.let {
            viewModel.shareTopicPlatform(
                platformId, coroutineScope, context,
                sharedViewModel.componentActivity as Activity, it, sharedViewModel
            )
        }
    } else if (viewModel.currShareType == "circle") {
        viewModel.currShareCircle?.let {
            viewModel.shareCirclePlatform(
                platformId, coroutineScope, context,
                sharedViewModel.componentActivity as Activity, it, sharedViewModel
            )
        }
    } else {
        // Any unmatched type is treated as a post.
        viewModel.currSharePost?.let {
            viewModel.shareToPlatform(
                platformId, coroutineScope, context,
                sharedViewModel.componentActivity as Activity, sharedViewModel.shareElement,
                it, sharedViewModel = sharedViewModel
            )
            // sharePost runs right after shareToPlatform and only for posts; user, topic and
            // circle shares skip it.
            sharedViewModel.sharePost(it.uid)
        }
    }
}
