/*
 * Handles a tap on a profile post. After a login check, it stores detail-screen state in the
 * shared view model. It then launches a coroutine that records the click and navigates, and
 * reports the click for the user page. The post used throughout is joinDetailParent.element.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.utils.navigateSafely
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 🎯 Profile页面的帖子点击处理器
class ProfileItemClickHandler(
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val joinDetailParent: Ref.ObjectRef<PostModel?>,
    private val scope: CoroutineScope
) : (PostModel) -> Unit {

    override fun invoke(it: PostModel) {
        // 🔐 检查登录状态
        if (sharedViewModel.me == null) {
            navigateSafely(navController, "PHONE_LOGIN")
            return
        }

        // 🎯 设置帖子详情参数
        sharedViewModel.autoScrollToCommentArea = false
        // These values are written before the launch, so they are in place when the coroutine
        // navigates. On this path the comment area is not auto-scrolled.
        sharedViewModel.curPost = joinDetailParent.element

        // 🚀 在协程中记录点击并跳转
        scope.launch {
            // launch only schedules the work, so the click report below may run before the click
            // is recorded.
            ClickPostAndNavigateFromPost(
                sharedViewModel,
                joinDetailParent,
                navController
            ).invoke()
        }

        // 📊 上报点击事件
        reportClickPost(
            page = PostShowType.USER.value,
            postId = joinDetailParent.element!!.uid
        )
    }
}
