/*
 * Routes a parsed NavigateTarget to a screen. handleDeepLink switches on the target's type: it
 * navigates directly for home, user/profile and template, and for rabbit_task, circle, topic and
 * post it hands off to one of two coroutine-based resolvers. handleDeepLinkWithContextId fetches a
 * push message by context id and navigates from that message's content. handleDeepLinkWithObjectId
 * loads the circle, post or topic itself by object id. Both resolvers redirect to the login route
 * when the user is not logged in, but the context path checks this only after the push message and
 * its content have been found.
 */
package com.synelor.ducduc.feature.deeplink

import android.content.Context
import android.util.Log

import androidx.navigation.NavHostController

import com.synelor.ducduc.IMAGE_SELECT_SCENE_HOME
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.cache.PageCacheManager
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.main.NavigateTarget
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Constructed with every collaborator the handlers need and keeps no mutable state of its own, so
 * each call depends only on its arguments and the injected objects.
 */
class DeepLinkEventHandler(
    private val context: Context,
    private val navController: NavHostController,
    private val navigateViewModel: NavigateViewModel,
    private val sharedViewModel: SharedViewModel,
    private val messageViewModel: MessageViewModel,
    private val communityViewModel: CommunityViewModel,
    private val topicDetailViewModel: TopicDetailViewModel
) {
    companion object {
        private const val TAG = "DeepLinkEventHandler"

        /** handleDeepLink 处理的 type，其它 type 由调用方决定 */
        val HANDLED_TYPES = setOf("home", "user", "profile", "template", "rabbit_task", "circle", "topic", "post")
    }

    /**
     * A type outside the handled set falls through the when with no effect, and for user/profile
     * or template a null id also does nothing.
     */
    fun handleDeepLink(scope: CoroutineScope, target: NavigateTarget) {
        Log.d(TAG, "handleDeepLink target ->  $target")
        val objectId = target.id
        val contextId = target.contextId
        val objectType = target.type

        // 根据不同的 type 进行不同的处理
        when (objectType) {
            "home" -> {
                GlobalNavigator.navigateHome(navigateViewModel)
            }
            "user", "profile" -> {
                objectId?.let {
                    GlobalNavigator.navigateUserPageSafely(navController, it)
                }
            }
            "template" -> {
                // The route is the TEMPLATE item's string with the id appended as a tid query
                // argument, so id 42 gives that string followed by ?tid=42.
                objectId?.let {
                    // 处理 template 类型的 deep link
                    navController.navigateSafely(
                        NavigationItem.TEMPLATE.toString() + "?tid=$objectId",
                    )
                }
            }
            "rabbit_task", "circle", "topic", "post" -> {
                // 对于这些类型，优先使用 contextId，如果没有则使用 objectId
                if(contextId != null) {
                    // If both contextId and objectId are null, nothing happens for these types.
                    handleDeepLinkWithContextId(scope, objectType, contextId)
                }else if(objectId != null) {
                    handleDeepLinkWithObjectId(scope, objectType, objectId)
                }
            }
        }
    }

    /**
     * Runs asynchronously in the caller's scope, so this returns before any navigation, and a null
     * push message or null content ends the coroutine silently.
     */
    fun handleDeepLinkWithContextId(scope: CoroutineScope, objectType: String, contextId: String) {
        Log.d(TAG, "handleDeepLinkWithContextId contextId ->  $contextId")
        scope.launch {
            // 获取推送消息（suspend 函数）
            val pushMessage = messageViewModel.getPushMessage(contextId)
            // 如果推送消息未获取到，直接返回
            pushMessage?.let { outer ->
                val inner = outer.content ?: return@launch

                // 检查用户登录状态，如果未登录则导航到登录页面
                if (!sharedViewModel.isLogin()) {
                    // Because the login check follows the fetch, a logged-out user still triggers
                    // the push-message request before being redirected.
                    navController.navigateSafely("PHONE_LOGIN")
                    return@launch
                }

                Log.d(TAG, "content.entryPointPostId ->  ${inner.entryPointPostId}")
                Log.d(TAG, "content.taskId ->  ${inner.taskId}")
                Log.d(TAG, "content.entryPointPost ->  ${inner.entryPointPost}")
                Log.d(TAG, "content.post ->  ${inner.post}")
                Log.d(TAG, "outer.type ->  ${outer.type}")

                // 根据 objectType 进行导航处理
                when (objectType) {
                    "topic" -> {
                        // For topic, post and circle the coroutine returns here whether or not the
                        // content carried the object. The task-completion branches below are
                        // therefore reached only for other types, which from handleDeepLink means
                        // rabbit_task.
                        if (inner.topic != null) {
                            GlobalNavigator.navigateTopicDetailSafely(navController, inner.topic)
                        }
                        return@launch
                    }
                    "post" -> {
                        // 处理 entryPointPost 导航
                        if (inner.entryPointPost != null) {
                            // entryPointPost takes priority over post when both are set.
                            GlobalNavigator.navigatePostDetailSafely(navController, inner.entryPointPost!!)
                            return@launch
                        }
                        // 处理 post 导航
                        if (inner.post != null) {
                            GlobalNavigator.navigatePostDetailSafely(navController, inner.post!!)
                            return@launch
                        }
                        // 如果以上都不满足，直接返回
                        return@launch
                    }
                    "circle" -> {
                        if (inner.circle != null) {
                            // Passes the content's scene along, whereas the object-id path calls
                            // this helper without one.
                            GlobalNavigator.navigateCircleDetailSafely(navController, inner.circle, inner.scene)
                        }
                        return@launch
                    }
                }

                // 原创任务完成处理
                if (outer.type == "original_generate_task") {
                    inner.taskId?.let { tid ->
                        Log.d(TAG, "content.taskId ->  ${inner.taskId}")

                        // If the finished task id is still recorded as a publish-post draft, the
                        // user is taken back to publishing, otherwise to the creations section of
                        // their profile.
                        if (GlobalCacheManager.isInPublishPostDraft(context, tid)) {
                            // Set before navigating, so the value is already in place when
                            // POST_PUBLISH is reached with the same sharedViewModel.
                            sharedViewModel.imageSelectScene = IMAGE_SELECT_SCENE_HOME
                            // The current route, which may be null, is handed to the publish
                            // screen as its previous route.
                            val previousRoute = navController.currentBackStackEntry?.destination?.route
                            navController.navigateSafely("POST_PUBLISH", previousRoute, sharedViewModel = sharedViewModel)
                        } else {
                            GlobalNavigator.navigateMyProfileCreationSafely(navController)
                        }
                    }
                }
                // 混搭任务完成处理
                else if (outer.type == "remix_generate_task") {
                    val remixPostId = inner.entryPointPostId
                    val tid = inner.taskId
                    val postModel = inner.entryPointPost

                    // With all three values present, navigation happens only when the post/task
                    // pair is in the post-detail preview cache, and nothing happens otherwise. If
                    // any value is missing, the profile creations screen is shown instead.
                    if (remixPostId != null && tid != null && postModel != null) {
                        // 检查是否在预览项中
                        if (PageCacheManager.PostDetail.isInPreviewItems(context, remixPostId, tid)) {
                            GlobalNavigator.navigatePostDetailSafely(navController, postModel)
                        }
                    } else {
                        GlobalNavigator.navigateMyProfileCreationSafely(navController)
                    }
                }
            }
        }
    }

    /**
     * Unlike the context-id path, login is checked before any fetch, and the redirect goes through
     * GlobalHolder's shared controller rather than the injected one.
     */
    fun handleDeepLinkWithObjectId(scope: CoroutineScope, objectType: String, objectId: String) {
        Log.d(TAG, "handleDeepLinkWithObjectId objectId ->  $objectId")
        scope.launch {
            if (!sharedViewModel.isLogin()) {
                GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
                return@launch
            }
            when (objectType) {
                "circle" -> {
                    // 获取圈子详情（suspend 函数）
                    val circle = communityViewModel.getCircle(objectId)
                    // A null result from the fetch skips navigation without any message; the post
                    // and topic branches behave the same way.
                    circle?.let {
                        GlobalNavigator.navigateCircleDetailSafely(navController, it)
                    }
                }
                "post" -> {
                    // 获取帖子详情（suspend 函数）
                    val post = sharedViewModel.postsRepository.getPostDetail(objectId)
                    post?.let {
                        GlobalNavigator.navigatePostDetailSafely(navController, it)
                    }
                }
                "topic" -> {
                    // 获取话题详情（suspend 函数）
                    val topic = communityViewModel.getTopic(objectId)
                    topic?.let {
                        // 如果当前页面是话题详情页，更新话题详情数据，否则直接进行导航
                        val route = navController.currentBackStackEntry?.destination?.route

                        // When the top destination is already the topic detail route, that
                        // screen's view model is updated in place instead of navigating again.
                        if(route == "TOPICDETAIL") {
                            topicDetailViewModel.updateTopicModel(it)
                        } else {
                            GlobalNavigator.navigateTopicDetailSafely(navController, it)
                        }
                    }
                }
            }
        }
    }

}
