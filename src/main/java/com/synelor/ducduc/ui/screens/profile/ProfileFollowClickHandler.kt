/*
 * Handles a follow tap on a post. Signed-out users are sent to the phone login route. Otherwise
 * the post's follow state is read and reported as a follow or unfollow event. The handler is a
 * function value bound to a view model, a nav controller and a coroutine scope.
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

//点击关注
// 🎯 Profile页面的关注点击处理器
class ProfileFollowClickHandler(
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val scope: CoroutineScope
) : (IPostModel) -> Unit {

    override fun invoke(it: IPostModel) {
        // 🔐 检查登录状态
        if (sharedViewModel.me == null) {
            navigateSafely(navController, "PHONE_LOGIN")
            return
        }

        // 📊 获取关注信息
        val userId = it.userInfo.userId
        // A null follow flag counts as not followed, so the report's delete flag is true only when
        // follow is exactly true. The report is made only when the post carries a userId.
        val isFollowed = it.userInfo.follow == true

        // 📊 上报关注事件
        if (userId != null) {
            ReportFollowUser(
                update = it as PostModel,
                index = 0,
                delete = isFollowed,
                source = "feed_recommended"
            )
        }

        scope.launch {
            ProfileEmptyAction().invoke()
        }
    }
}
