/*
 * Handles a post action for a signed-in user: action 1 opens the author's profile, and any other
 * action opens the shared parent post's detail scrolled to comments. The parent post lives in a
 * shared ObjectRef, so the caller can swap it between calls.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 帖子操作处理器
 */
internal class PostActionHandler(
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val joinDetailParent: Ref.ObjectRef<PostModel>,
    private val scope: CoroutineScope
) : (IPostModel, Int?) -> Unit {

    override operator fun invoke(postModel: IPostModel, action: Int?) {
        // Login goes through the global nav controller, not this screen's navController.
        if (sharedViewModel.me == null) {
            GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            return
        }
        
        if (action != null && action == 1) {
            navController.navigateSafely("UserInfo?userId=${postModel.userInfo.userId}")
        } else if (joinDetailParent.element != null) {
            // These are set before the coroutine starts so the detail screen finds the post and
            // scroll flag in place; inside the coroutine element is read again, so a later swap
            // would be picked up.
            sharedViewModel.autoScrollToCommentArea = true
            sharedViewModel.curPost = joinDetailParent.element
            scope.launch {
                sharedViewModel.clickPost(joinDetailParent.element.uid)
                GlobalNavigator.navigatePostDetailSafely(navController, joinDetailParent.element)
            }
            reportClickPost(PostShowType.USER.value, postModel.uid)
        }
    }
}
