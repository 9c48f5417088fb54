/*
 * Handles a tap on a post in a profile list: signed-out users go to phone login; otherwise shared
 * state is primed, detail navigation is launched, and a click event is tracked.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PostClickHandler(
    private val sharedViewModel: SharedViewModel,
    private val item: PostModel,
    private val scope: CoroutineScope,
    private val navController: NavController
) : (IPostModel) -> Unit {
    override fun invoke(it: IPostModel) {
        // A null current user means nobody is signed in, so login comes first.
        if (sharedViewModel.me == null) {
            navigateSafely(
                GlobalHolder.sharedNavController(),
                "PHONE_LOGIN"
            )
        } else {
            sharedViewModel.autoScrollToCommentArea = true
            sharedViewModel.curPost = item
            // The click report uses the tapped model's id, while navigation and tracking use the
            // constructor's post.
            scope.launch {
                sharedViewModel.clickPost(it.uid)
                GlobalNavigator.navigatePostDetailSafely(navController, item)
            }
            reportClickPost(PostShowType.USER.value, item.uid)
        }
    }
}
