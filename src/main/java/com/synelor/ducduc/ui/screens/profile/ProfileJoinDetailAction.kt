/*
 * On a tap in a joined post, opens the detail of the parent post held in a shared Ref, scrolled to
 * its comments, and reports the click; a user without a session goes to phone login instead.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.navigateSafely
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 参与详情动作适配器
 */
internal class ProfileJoinDetailAction(
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val joinDetailParent: Ref.ObjectRef<PostModel>,
    private val scope: CoroutineScope
) : (IPostModel) -> Unit {
    override fun invoke(post: IPostModel) {
        if (sharedViewModel.me == null) {
            navigateSafely(navController, "PHONE_LOGIN")
            return
        }
        val item = joinDetailParent.element
        // A null parent makes the tap do nothing: no navigation and no report.
        if (item != null) {
            sharedViewModel.autoScrollToCommentArea = true
            sharedViewModel.curPost = item
            scope.launch {
                // The coroutine reads joinDetailParent.element again when it runs, so it uses
                // whatever the ref holds at that moment, not necessarily the value checked above.
                sharedViewModel.clickPost(joinDetailParent.element.uid)
                GlobalNavigator.navigatePostDetailSafely(navController, joinDetailParent.element)
            }
            // Reported with the tapped post's uid, not the parent's, and without waiting for the
            // navigation to finish.
            reportClickPost(
                PostShowType.USER.value,
                post.uid
            )
        }
    }
}
