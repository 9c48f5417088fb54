package com.synelor.ducduc.ui.screens.post.item

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

/**
 * @description 处理源帖子点击回调，包括埋点和导航
 */
internal suspend fun handleOriginClickCallback(
    sharedViewModel: SharedViewModel,
    post: IPostModel,
    navController: NavController,
    postModel: PostModel?
) {
    // 记录点击
    sharedViewModel.clickPost(post.uid)

    // 导航到原帖详情页面
    GlobalNavigator.navigatePostDetailSafely(
        navController = navController,
        post = postModel ?: return
    )
}
