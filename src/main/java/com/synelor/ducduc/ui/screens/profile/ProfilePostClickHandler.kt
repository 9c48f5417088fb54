/*
 * Routes a post tap by click type after a login check. Type 1 opens the author's user info page;
 * any other type opens the detail screen of the post in the shared reference. Detail navigation
 * sets the shared view model's state, records the click in a coroutine and reports it.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.utils.navigateSafely
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ProfilePostClickHandler(
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val joinDetailParent: Ref.ObjectRef<PostModel?>,
    private val scope: CoroutineScope
) : (IPostModel, Int?) -> Unit {

    override operator fun invoke(post: IPostModel, clickType: Int?) {
        // 🔐 检查登录状态
        if (sharedViewModel.me == null) {
            navigateSafely(navController, "PHONE_LOGIN")
            return
        }

        // clickType 1 builds a route from the author's id; for example, userId 42 gives
        // UserInfo?userId=42. Null and every other value fall to the else branch.
        when (clickType) {
            1 -> {
                // 🎯 跳转到用户信息页面
                navigateSafely(
                    navController,
                    "UserInfo?userId=${post.userInfo.userId}"
                )
            }

            else -> {
                // 🎯 跳转到帖子详情页面
                if (joinDetailParent.element != null) {
                    // When the reference is empty, the tap does nothing: there is no state change,
                    // navigation or report.
                    sharedViewModel.autoScrollToCommentArea = true
                    sharedViewModel.curPost = joinDetailParent.element

                    scope.launch {
                        ClickPostAndNavigate(
                            sharedViewModel, joinDetailParent, navController
                        ).invoke()
                    }

                    // 📊 上报点击事件
                    reportClickPost(
                        page = PostShowType.USER.value,
                        postId = post.uid
                    )
                }
            }
        }
    }
}
