/*
 * Handles a tap on one fixed post. Signed-out users go to the phone login route. Otherwise the
 * shared view model is told to show that post with the comment area auto-scrolled, a coroutine
 * records the click and opens the detail screen, and the click is reported for the user page.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProfileItemPostClickHandler(
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val item: PostModel,
    private val scope: CoroutineScope
) : (IPostModel) -> Unit {

    override operator fun invoke(post: IPostModel) {
        // 🔐 检查登录状态
        if (sharedViewModel.me == null) {
            navigateSafely(navController, "PHONE_LOGIN")
            return
        }

        // 🎯 设置帖子详情参数
        sharedViewModel.autoScrollToCommentArea = true
        // autoScrollToCommentArea is true here, unlike ProfileItemClickHandler, which sets it
        // false. Both values are written before the launch, so they are set by the time navigation
        // runs.
        sharedViewModel.curPost = item

        // 🚀 在协程中记录点击并跳转
        scope.launch {
            ClickItemAndNavigate(
                sharedViewModel,
                item,
                navController,
            ).invoke()
        }

        // 📊 上报点击事件
        reportClickPost(
            page = PostShowType.USER.value,
            postId = item.uid
        )
    }
}
