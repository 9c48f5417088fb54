/*
 * Resolves a push-notification deep link by fetching the push message for the target's contextId,
 * requiring a logged-in user, and then picking a destination. Post and topic destinations are
 * chosen by the target's type. Generation-task results are chosen by the message's own type and by
 * local draft or preview caches. A missing contextId, response or content ends the call without
 * navigating.
 */
package com.synelor.ducduc.ui.screens.main

import android.content.Context
import android.util.Log

import androidx.navigation.NavHostController

import com.synelor.ducduc.IMAGE_SELECT_SCENE_HOME
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.cache.PageCacheManager
import com.synelor.ducduc.network.response.PushMessageResponse
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.navigateSafely

suspend fun handlePushMessageDeepLink(
    messageViewModel: MessageViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavHostController,
    newTarget: NavigateTarget,
    context: Context,
) {
    // 获取推送消息内容
    val response = messageViewModel.getPushMessage(newTarget.contextId ?: return)
    val outer: PushMessageResponse? = response
    if (outer != null) {
        outer.content?.let { content ->

            if (sharedViewModel.me == null) {
                // 未登录，先登录
                navigateSafely(navController, "PHONE_LOGIN")
                // Because let is inline, this return exits the whole function, not just the
                // lambda.
                return
            }
            Log.d("PUSH_LOG", "content.entryPointPostId ->  "+content.entryPointPostId)
            Log.d("PUSH_LOG", "content.taskId ->  "+content.taskId)
            Log.d("PUSH_LOG", "content.entryPointPost ->  "+content.entryPointPost)
            Log.d("PUSH_LOG", "content.post ->  "+content.post)
            Log.d("PUSH_LOG", "outer.type ->  "+outer.type)

            // 已登录，跳转对应页面
            if (newTarget.type == "post") {
                // 跳转到指定帖子
                val post = content.entryPointPost
                val repostedPost = content.post
                // The entry-point post is preferred, and the reposted post is used only when it is
                // null. With neither present, nothing happens.
                if (post != null) {
                    GlobalNavigator.navigatePostDetailSafely(
                        navController,
                        post
                    )
                }
                else if (repostedPost != null) {
                    GlobalNavigator.navigatePostDetailSafely(
                        navController,
                        repostedPost
                    )
                }
            } else if (newTarget.type == "topic") {
                // 跳转到指定话题
                content.topic?.let {
                    GlobalNavigator.navigateTopicDetailSafely(navController, it)
                }
            } else if (outer.type == "original_generate_task") {
                // 原创生成的任务，在发布草稿中则进入发布页面，否则跳到我的（+）页面
                val taskId = content.taskId
                // A null taskId skips navigation entirely.
                if (taskId != null) {
                    Log.d("PUSH_LOG", "content.taskId ->  "+taskId)
                    if (GlobalCacheManager.isInPublishPostDraft(context, taskId))
                    {
                        // 跳转到发布页面
                        sharedViewModel.imageSelectScene = IMAGE_SELECT_SCENE_HOME
                        // Read before navigating so it names the screen the user was on; it is
                        // null when the back stack has no current entry.
                        val preRoute = navController.currentBackStackEntry?.destination?.route
                        navigateSafely(
                            navController,
                            "POST_PUBLISH",
                            fromRoute = preRoute,
                            sharedViewModel = sharedViewModel,
                        )
                    } else {
                        // 跳转到我的（+）页面
                        GlobalNavigator.navigateMyProfileCreationSafely(navController)
                    }
                }
            } else if (outer.type == "remix_generate_task") {
                val postId = content.entryPointPostId
                val taskId = content.taskId
                val remixEntryPoint = content.entryPointPost

                // All three fields are required. If any of them is null, the user falls back to
                // the creation page. If all are present but the preview cache lacks this post/task
                // pair, no navigation happens at all.
                if (postId != null && taskId != null && remixEntryPoint != null) {
                    if (PageCacheManager.PostDetail.isInPreviewItems(context, postId, taskId))
                    {
                        GlobalNavigator.navigatePostDetailSafely(navController, remixEntryPoint)
                    }
                }
                else {
                    // 跳转到我的（+）页面
                    GlobalNavigator.navigateMyProfileCreationSafely(navController)
                }
            }
        }
    }
}
