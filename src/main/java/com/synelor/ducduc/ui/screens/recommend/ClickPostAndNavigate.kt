/*
 * Handles a post tap on the recommend screen: it flags the comment panel, records the click and
 * current post in the shared view model, opens the post detail through GlobalNavigator, then
 * reports the click with item's uid under the USER show type.
 */
package com.synelor.ducduc.ui.screens.recommend

import androidx.navigation.NavController

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

/**
 * postM must be a PostModel, or the cast throws. Shared state is set before navigation starts.
 */
suspend fun clickPostAndNavigate(sharedViewModel: SharedViewModel, postM: IPostModel, navController: NavController, item: PostModel){
    sharedViewModel.needShowCommentPanel = true
    sharedViewModel.clickPost(postM.uid ?: "")
    // If this cast fails, the comment-panel flag and clickPost above have already run.
    sharedViewModel.curPost = postM as PostModel

    GlobalNavigator.navigatePostDetailSafely(navController, postM)
    reportClickPost(
        PostShowType.USER.value,
        item.uid
    )
}
