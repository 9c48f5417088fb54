/*
 * Opens a post's detail screen when a feed item is clicked. It sets the comment-panel flag,
 * records the click and stores the current post on the shared view model before navigating, then
 * sends a click report.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ItemClickHandler(
    private val scope: CoroutineScope,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val item: PostModel
) : (IPostModel) -> Unit {
    override fun invoke(postM: IPostModel) {
        scope.launch {
            sharedViewModel.needShowCommentPanel = true
            // A post without a uid is recorded under an empty string.
            sharedViewModel.clickPost(postM.uid ?: "")
            // Requires the clicked post to be a PostModel, because any other IPostModel makes this
            // cast throw.
            sharedViewModel.curPost = (postM as PostModel)
            // 导航到帖子详情
            GlobalNavigator.navigatePostDetailSafely(navController, postM)
            // The report uses the uid of the item given at construction, not the uid of postM.
            reportClickPost(PostShowType.USER.value, item.uid)
        }
    }
}
