/*
 * Opens the shared parent post's detail, scrolled to its comment area, when a signed-in user taps
 * a post; unlike the action handler it has no profile branch.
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
 * 帖子点击处理器
 */
internal class PostClickHandler(
    private val sharedViewModel: SharedViewModel,
    private val joinDetailParent: Ref.ObjectRef<PostModel>,
    private val scope: CoroutineScope,
    private val navController: NavController
) : (IPostModel) -> Unit {

    override operator fun invoke(postModel: IPostModel) {
        // A signed-out tap goes to the phone login route, and nothing is reported.
        if (sharedViewModel.me == null) {
            GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            return
        }

        // With no parent post set, the tap does nothing at all, not even a report.
        if (joinDetailParent.element != null) {
            sharedViewModel.autoScrollToCommentArea = true
            sharedViewModel.curPost = joinDetailParent.element
            scope.launch {
                sharedViewModel.clickPost(joinDetailParent.element.uid)
                GlobalNavigator.navigatePostDetailSafely(navController, joinDetailParent.element)
            }
            // The report carries the tapped post's uid, while navigation uses the parent post.
            reportClickPost(PostShowType.USER.value, postModel.uid)
        }
    }
}
