/*
 * Records a click on one post through the shared view model and then opens that post's detail
 * screen through GlobalNavigator.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

/**
 * 🎯 点击帖子并导航到详情页面
 *
 * 主要功能：
 * 1. 记录帖子点击
 * 2. 跳转到全局帖子详情页面
 */
class ClickItemAndNavigate(
    private val sharedViewModel: SharedViewModel,
    private val item: PostModel,
    private val navController: NavController
) {
    /**
     * The post is fixed at construction; clickPost runs first, and navigation starts only after it
     * returns.
     */
    suspend operator fun invoke() {
        sharedViewModel.clickPost(item.uid)
        GlobalNavigator.navigatePostDetailSafely(
            navController = navController,
            post = item
        )
    }
}
