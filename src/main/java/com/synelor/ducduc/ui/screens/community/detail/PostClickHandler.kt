/*
 * Handles a post tap in the circle detail list. A user with no `me` is sent to the phone login
 * route. Otherwise the shared view model is given the tapped post, and a coroutine records the
 * click, opens post detail and reports the click.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * PostClickHandler
 *
 * Handles the click event on a post item
 * Navigate to post detail page and update post click record
 */
class PostClickHandler(private val sharedViewModel: SharedViewModel, private val item: PostModel, private val scope: CoroutineScope, private val navController: NavController) : (IPostModel) -> Unit {
    override fun invoke(post: IPostModel) {
        if (sharedViewModel.me == null) {
            // Login goes through the root controller from GlobalHolder, not this list's
            // navController.
            val rootNavController = GlobalHolder.sharedNavController()
            rootNavController.navigateSafely("PHONE_LOGIN")
        } else {
            // Set before the coroutine starts, so both values are in place before navigation.
            sharedViewModel.autoScrollToCommentArea = true
            sharedViewModel.curPost = item
            scope.launch {
                // Record click on post
                sharedViewModel.clickPost(post.uid)

                // and navigate to post detail
                GlobalNavigator.navigatePostDetailSafely(navController, item)
                // Uses the invoked post's uid, while curPost and navigation use the constructor's
                // item.
                reportClickPost(PostShowType.USER.value, post.uid)
            }
        }
    }
}
