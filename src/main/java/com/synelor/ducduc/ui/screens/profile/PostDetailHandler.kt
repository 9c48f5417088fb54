/*
 * Opens the detail of the post held in the shared ObjectRef for a signed-in user, this time
 * without the comment-area scroll, and reports the click with that same post's uid.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 帖子详情处理器
 */
internal class PostDetailHandler(
    private val sharedViewModel: SharedViewModel,
    private val joinDetailParent: Ref.ObjectRef<PostModel>,
    private val scope: CoroutineScope,
    private val navController: NavController
) : (PostModel) -> Unit {

    override operator fun invoke(postModel: PostModel) {
        if (sharedViewModel.me == null) {
            GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
            return
        }

        // False here, where the click and action handlers set true, so a flag left over from an
        // earlier comment-area open is cleared.
        sharedViewModel.autoScrollToCommentArea = false
        sharedViewModel.curPost = joinDetailParent.element
        // Inside the coroutine, clickPost finishes before navigation is requested.
        scope.launch {
            sharedViewModel.clickPost(joinDetailParent.element.uid)
            GlobalNavigator.navigatePostDetailSafely(navController, joinDetailParent.element)
        }
        reportClickPost(PostShowType.USER.value, joinDetailParent.element.uid)
    }
}
