/*
 * Opens a post's detail, scrolled to its comments, when the comment action fires, or sends a user
 * without a session to phone login.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 评论动作适配器
 */
internal class CommentOnPostAction(
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val item: PostModel,
    private val scope: CoroutineScope
) : (IPostModel) -> Unit {
    override fun invoke(post: IPostModel) {
        if (sharedViewModel.me == null) {
            navigateSafely(navController, "PHONE_LOGIN")
            return
        }
        // Both shared fields are set before the launch, so they already hold this post when the
        // coroutine navigates.
        sharedViewModel.autoScrollToCommentArea = true
        sharedViewModel.curPost = item
        scope.launch {
            // clickPost gets the uid of the post passed in, while curPost and the navigation
            // target use the item given at construction.
            sharedViewModel.clickPost(post.uid)
            GlobalNavigator.navigatePostDetailSafely(navController, item)
        }
    }
}
