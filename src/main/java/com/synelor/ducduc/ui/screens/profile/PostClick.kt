/*
 * Handles a post tap by recording the click by uid in the shared view model, opening the detail
 * screen for item, then reporting the click with the user show type.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.reportClickPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

/**
 * post supplies the uid, while item is what navigation receives.
 */
suspend fun postClick(viewModel: SharedViewModel, post: IPostModel, navController: NavController, item: PostModel) {
    viewModel.clickPost(post.uid)

    // 使用安全的导航函数
    GlobalNavigator.navigatePostDetailSafely(navController, item)
    // 上报数据
    reportClickPost(PostShowType.USER.value, post.uid)
}
