/*
 * Sends a tapped system message to a screen chosen by its target type. A web page opens for "url",
 * a user page for "user", and a post detail page for "post". The target content is the URL or the
 * id. For posts, the id is first resolved into a full post through the shared view model's
 * repository. handleMessage stops without navigating when the content or the fetched post is null.
 */
package com.synelor.ducduc.ui.screens.message.system

import androidx.navigation.NavController

import com.synelor.ducduc.network.model.SystemMessage
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

/**
 * handleMessage is a suspend function because the post branch waits on getPostDetail, so callers
 * must run it in a coroutine.
 */
object SystemMessageActionHandler {
    /**
     * 处理系统消息点击事件
     *
     * @param message 系统消息对象
     * @param sharedViewModel SharedViewModel 实例，用于获取帖子仓库
     * @param navController NavController 实例，用于页面导航
     */
    suspend fun handleMessage(
        message: SystemMessage,
        sharedViewModel: SharedViewModel,
        navController: NavController
    ) {
        // Matching is exact and case-sensitive, and any other type matches no branch, so the tap
        // does nothing.
        when (message.target.type) {
            "url" -> {
                // A null content returns from handleMessage at once, so a target with no content
                // never navigates.
                val url = message.target.content ?: return
                GlobalNavigator.navigateWebPageSafely(
                    navController = navController,
                    url = url,
                    title = message.title
                )
            }

            "user" -> {
                val userID = message.target.content ?: return
                GlobalNavigator.navigateUserPageSafely(
                    navController = navController,
                    userId = userID
                )
            }

            "post" -> {
                val postID = message.target.content ?: return
                // 先根据帖子 id 获取帖子详情，再跳转
                val post = sharedViewModel.postsRepository.getPostDetail(postID) ?: return
                GlobalNavigator.navigatePostDetailSafely(
                    navController = navController,
                    post = post
                )
            }
        }
    }
}
