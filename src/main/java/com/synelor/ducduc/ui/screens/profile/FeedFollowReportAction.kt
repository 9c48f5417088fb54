/*
 * Handles a follow tap on a feed post's author: a user without a session goes to phone login,
 * otherwise the follow is reported with the author's current follow flag.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.ReportFollowUser
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FeedFollowReportAction(
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val scope: CoroutineScope
) : (IPostModel) -> Unit {
    override fun invoke(post: IPostModel) {
        val me = sharedViewModel.me
        if (me == null) {
            navigateSafely(navController, "PHONE_LOGIN")
            return
        }
        val userId = post.userInfo?.userId
        // A missing userInfo or a null follow flag both count as not followed.
        val hasFollowed = post.userInfo?.follow == true
        if (userId != null) {
            // Skipped when the author has no userId; post must be a PostModel here or the cast
            // throws.
            ReportFollowUser(post as PostModel, 0, hasFollowed, "feed_recommended")
        }
        scope.launch {
        }
    }
}
