/*
 * Handles a follow tap on a post: a signed-out user is sent to the phone login route, otherwise a
 * ReportFollowUser is built from the post and its current follow flag.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.ReportFollowUser
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 关注用户处理器
 */
internal class FollowUserHandler(
    private val sharedViewModel: SharedViewModel,
    private val scope: CoroutineScope
) : (IPostModel) -> Unit {

    override operator fun invoke(post: IPostModel) {
        // With no signed-in user it returns before any report is built.
        if (sharedViewModel.me == null) {
            GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            return
        }
        
        val userId1 = post.userInfo.userId
        // A missing userInfo or follow value counts as not followed.
        val follow = post.userInfo?.follow == true
        if (userId1 != null) {
            ReportFollowUser(post as PostModel, 0, follow, "feed_recommended")
        }
        
        scope.launch {
        }
    }
}
