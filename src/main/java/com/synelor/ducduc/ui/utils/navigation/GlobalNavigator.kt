/*
 * Sends the app to screens by route string and passes along data that is not in the route. It
 * keeps that data in its own properties, such as the current post, circle and topic, the system
 * message info and the task tab, or in the shared view model. Each caller must set that state
 * before calling navigate, because the destination reads it after the call. The AI magic methods
 * build an AIMagicModifyParams, work out an entry scene and all lead to the three-argument
 * navigateAIMagicSafely. Task, publish and no-argument AI magic entries go to PHONE_LOGIN when no
 * user is signed in. navigateBannerAction maps a banner's jumpType onto these methods.
 */
package com.synelor.ducduc.ui.utils.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.SceneToShowImagePreview
import com.synelor.ducduc.SceneToShowPostElement
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.BannerModel
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.AIMagicModifyParams
import com.synelor.ducduc.ui.AIMagicModifyType
import com.synelor.ducduc.ui.NavItem
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.topics.TopicsIntroduceTabItem
import com.synelor.ducduc.ui.utils.creator.PostObjectCreator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

/**
 * There is one instance for the whole process, so each property keeps the last value any caller
 * wrote until another call replaces it.
 */
object GlobalNavigator {

    /**
     * Only navigateAIMagicErrorRemakeSafely reads this. It stays null until
     * updateSceneToShowPostElement is called, and a reset sets it back to null, which makes the
     * remake fall back to the image-preview scene.
     */
    private var sceneToShowPostElement: SceneToShowPostElement? = null

    fun resetSceneToShowPostElement() {
        sceneToShowPostElement = null
    }

    fun updateSceneToShowPostElement(scene: SceneToShowPostElement) {
        sceneToShowPostElement = scene
    }

    var currentPost: PostModel? = null
        private set

    /**
     * The post is stored before navigating so the POSTDETAIL destination can read currentPost when
     * it opens.
     */
    fun navigatePostDetailSafely(navController: NavController, post: PostModel) {
        currentPost = post
        navController.navigateSafely("POSTDETAIL")
    }

    /**
     * Pops back to the Recommend route without removing it, and saveState keeps the state of the
     * popped screens. restoreState brings back a saved Profile state if one exists, and the zero
     * animations make the switch instant. The tab trigger then asks the shared view model for tab
     * index 1.
     */
    fun navigateMyProfileCreationSafely(navController: NavController) {
        navController.navigate("Profile") {
            popUpTo(NavItem.Recommend.route.route) {
                saveState = true
                inclusive = false
            }
            launchSingleTop = true
            restoreState = true

            anim {
                enter = 0
                exit = 0
                popEnter = 0
                popExit = 0
            }
        }

        GlobalHolder.sharedViewModel().triggerProfileTab(1)
    }

    /**
     * Maps the stored post-element scene to the AIMagic scene with the same name. A null or
     * unmatched value gives null, so navigateAIMagicToModifySafely then works out the scene from
     * the shared view model's sceneToShowImagePreview.
     */
    fun navigateAIMagicErrorRemakeSafely(
        navController: NavController,
        type: AIMagicModifyType,
        element: PostElement?,
        post: IPostModel?
    ) {
        navigateAIMagicToModifySafely(
            navController,
            type,
            element,
            post,
            when (sceneToShowPostElement) {
                SceneToShowPostElement.PostDetail -> {
                    SceneToOpenAIMagic.PostDetail
                }

                SceneToShowPostElement.PublishPost -> {
                    SceneToOpenAIMagic.PublishPost
                }

                SceneToShowPostElement.MyComment -> {
                    SceneToOpenAIMagic.MyComment
                }

                SceneToShowPostElement.MyGenerated -> {
                    SceneToOpenAIMagic.MyGenerated
                }

                else -> {
                    null
                }
            }
        )
    }

    /**
     * Does nothing when element is null. Example: with type Modify_Result and an image element
     * whose template material has id t1, the route is AIMagic?templateId=no-template. With another
     * type, the route is AIMagic?templateId=t1. With a video element that has no template, the id
     * is video-no-template.
     */
    fun navigateAIMagicToModifySafely(
        navController: NavController,
        type: AIMagicModifyType,
        element: PostElement?,
        post: IPostModel?,
        scene: SceneToOpenAIMagic? = null
    ) {
        element?.let { element ->
            Log.d("navigateAIMagicToModifySafely", "element : $element")
            // Takes the first material whose type is template. Null materials or no match lead to
            // the empty-string fallback below.
            val template =
                element.materials?.find {
                    it.type == "template"
                }
            val templateId = template?.templateId ?: "" // 'no-template'
            // For Modify_Result, the materials are replaced with a single image material built
            // from the element's imageUrl, so the result image becomes the new input. Every other
            // type passes an unchanged copy.
            val postElement = when (type) {
                AIMagicModifyType.Modify_Result -> element.copy(
                    materials = mutableListOf(
                        PostObjectCreator.aiMaterialMaker().imageMaterial(
                            imageUrl = element.imageUrl,
                        ).create()
                    )
                )

                else -> {
                    element.copy()
                }
            }
            // A result modification never keeps the original template
            val finalTemplateId = (if (type == AIMagicModifyType.Modify_Result) "" else templateId).ifEmpty {
                if (element.type == "video") "video-no-template" else "no-template"
            }
            // The params are stored on the shared view model before navigating so the AIMagic
            // screen can read them. The post is passed only when it is a PostModel; any other
            // IPostModel becomes null.
            GlobalHolder.sharedViewModel().setAIMagicModifyParams(
                AIMagicModifyParams(
                    templateId = finalTemplateId,
                    modifyType = type,
                    postElement = postElement,
                    postModel = post as? PostModel,
                )
            )

            Log.d("navigateAIMagicToModifySafely", "element.materials : ${element.materials}")
            Log.d("navigateAIMagicToModifySafely", "templateId : $finalTemplateId")

            val sceneToShowImagePreview4OpenAIMagic =
                GlobalHolder.sharedViewModel().sceneToShowImagePreview
            Log.d(
                "navigateAIMagicToModifySafely",
                "sceneToShowImagePreview : $sceneToShowImagePreview4OpenAIMagic"
            )
            Log.d(
                "navigateAIMagicToModifySafely",
                "scene : $scene"
            )

            // An explicit scene argument takes priority. Otherwise the preview scene is mapped by
            // name, and any unmatched or null value becomes Others.
            val sceneToOpenAIMagic = scene ?: when (sceneToShowImagePreview4OpenAIMagic) {
                SceneToShowImagePreview.PostDetail -> {
                    SceneToOpenAIMagic.PostDetail
                }

                SceneToShowImagePreview.PublishPost -> {
                    SceneToOpenAIMagic.PublishPost
                }

                SceneToShowImagePreview.MyComment -> {
                    SceneToOpenAIMagic.MyComment
                }

                SceneToShowImagePreview.MyGenerated -> {
                    SceneToOpenAIMagic.MyGenerated
                }

                else -> {
                    SceneToOpenAIMagic.Others
                }
            }
            Log.d("navigateAIMagicToModifySafely", "sceneToOpenAIMagic : $sceneToOpenAIMagic")
            navigateAIMagicSafely(
                navController,
                sceneToOpenAIMagic,
                "AIMagic?templateId=$finalTemplateId"
            )
        }
    }

    /**
     * This overload takes a template id and turns a null scene into Others. The id goes into the
     * route unchanged.
     */
    fun navigateAIMagicSafely(
        navController: NavController,
        templateId: String,
        scene: SceneToOpenAIMagic?
    ) {
        navigateAIMagicSafely(
            navController,
            scene ?: SceneToOpenAIMagic.Others,
            "AIMagic?templateId=$templateId",
        )
    }

    /**
     * The scene is written to the shared view model before navigating so the AIMagic screen sees
     * the scene for this visit. Every scene-aware AIMagic path in this object ends here.
     */
    fun navigateAIMagicSafely(
        navController: NavController,
        scene: SceneToOpenAIMagic,
        routeUrl: String
    ) {
        GlobalHolder.sharedViewModel().sceneToOpenAIMagic = scene
        navController.navigateSafely(
            routeUrl
        )
    }

    /**
     * A null templateId navigates nowhere. This uses the shared nav controller, not one passed in
     * by the caller.
     */
    fun navigateTemplateSafely(templateId: String?, templateName: String? = null) {
        templateId?.also {
            GlobalHolder.sharedNavController().navigateSafely(
                "TEMPLATE?tid=$it"
            )
        }
    }

    var currentCircle: CircleModel? = null
        private set

    /**
     * This shares currentCircle with navigateCircleIntroduceSafely, so whichever of the two ran
     * last decides what both screens read.
     */
    fun navigateCircleDetailSafely(navController: NavController, circle: CircleModel) {
        currentCircle = circle
        navController.navigateSafely("CIRCLEDETAIL")
    }

    /** 带进入场景（如推送的 scene）打开圈子详情；场景记在 currentCircleScene */
    fun navigateCircleDetailSafely(navController: NavController, circle: CircleModel, scene: String?) {
        // The scene is stored before delegating. The two-argument overload never writes
        // currentCircleScene, so it keeps the value from the last call made with a scene.
        currentCircleScene = scene
        navigateCircleDetailSafely(navController, circle)
    }

    var currentCircleScene: String? = null
        private set

    /**
     * 回到首页（推荐 tab）：弹出其上的页面，并让推荐页重新加载。
     */
    fun navigateHome(navigateViewModel: NavigateViewModel) {
        // popUpTo with inclusive false removes every screen above Recommend while keeping
        // Recommend itself, and launchSingleTop stops a second copy from opening. The refresh flag
        // is set after navigating so the home screen reloads.
        val navController = GlobalHolder.sharedNavController()
        val home = NavItem.Recommend.route.route
        navController.navigateSafely(home) {
            popUpTo(home) { inclusive = false }
            launchSingleTop = true
        }
        navigateViewModel.refreshRecommendScreen = true
    }

    /**
     * 打开圈子广场（社区 tab）：与回首页同样只保留一个实例。
     */
    fun navigateCircleSquare(navigateViewModel: NavigateViewModel) {
        val navController = GlobalHolder.sharedNavController()
        val square = NavItem.Community.route.route
        // Nothing is popped here; only launchSingleTop keeps the Community route from being
        // stacked twice.
        navController.navigateSafely(square) {
            launchSingleTop = true
        }
    }

    fun navigateCircleIntroduceSafely(navController: NavController, circle: CircleModel) {
        currentCircle = circle
        navController.navigateSafely("CIRCLEINTRODUCE")
    }

    var currentTopic: TopicModel? = null
        private set

    fun navigateTopicDetailSafely(
        navController: NavController,
        topic: TopicModel,
        popUpTo: String? = null,
        tabIndex: Int? = null
    ) {
        // When tabIndex is null, Hottest is used. The Latest initial value below is only seen if
        // the index is read before any topic detail navigation.
        currentTopic = topic
        topicDetailTabIndex = tabIndex ?: TopicsIntroduceTabItem.Hottest.tabIndex
        navController.navigateSafely("TOPICDETAIL", popUpTo)
    }

    var currentTopicUpdate: Boolean = true
        private set

    /**
     * isUpdate defaults to true. The topic and the flag are stored before navigating so TOPICEDIT
     * can read both.
     */
    fun navigateTopicEditSafely(navController: NavController, topic: TopicModel, isUpdate: Boolean = true) {
        currentTopic = topic
        currentTopicUpdate = isUpdate
        navController.navigateSafely("TOPICEDIT")
    }

    fun navigateUserPageSafely(navController: NavController, userId: String) {
        navController.navigateSafely("UserInfo?userId=$userId")
    }

    fun navigateCreateTerrierTopicSafely(navController: NavController) {
        navController.navigateSafely("CREATE_TOPIC")
    }

    fun navigateUserGuideSafely(navController: NavController, popUpTo: String? = null) {
        navController.navigateSafely("USER_GUIDE", popUpTo)
    }

    fun navigateUpdateUserAvatarSafely(navController: NavController, joinType: Int = 1) {
        // joinType defaults to 1 and is sent as the type query parameter.
        navController.navigateSafely("UPDATE_USER_AVATAR?type=$joinType")
    }

    fun navigateSystemMessageSafely(navController: NavController, type: String?, typeName: String?) {
        // A null type or name becomes an empty string, so systemMessageInfo never holds nulls once
        // this has run.
        systemMessageInfo = Pair(type ?: "", typeName ?: "")
        navController.navigateSafely("SYSTEM_MESSAGE")
    }

    fun navigateWebPageSafely(navController: NavController, url: String?, title: String?) {
        Log.d("GlobalNavigator", "navigateWebPageSafely url: $url")
        // The url and title are Uri-encoded so that characters like & or ? inside them don't split
        // the query string. This calls navigate directly instead of navigateSafely.
        navController.navigate("WebView?uri=${Uri.encode(url)}&title=${Uri.encode(title)}")
    }

    /**
     * When the shared view model has no user, the app goes to PHONE_LOGIN instead of the task
     * route.
     */
    fun navigateTaskCenterSafely() {
        val navController = GlobalHolder.sharedNavController()
        val user = GlobalHolder.sharedViewModel().me
        if (user == null) {
            GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
        } else {
            navController.navigateSafely(NavigationItem.Task.route)
        }
    }

    /** 下次打开任务页时的初始 tab（0 任务中心，1 成就中心）；任务页取用一次后恢复为 0 */
    private var taskCenterInitialTab = 0

    /**
     * Returns the current tab and resets it to 0 in the same call. Example: after
     * navigateAchievementCenterSafely, the first call returns 1 and the next returns 0.
     */
    fun consumeTaskCenterInitialTab(): Int = taskCenterInitialTab.also { taskCenterInitialTab = 0 }

    /** 打开任务页的成就中心 tab；未登录时与任务中心一样去登录 */
    fun navigateAchievementCenterSafely() {
        // The tab is set before navigating so the task screen's consume call returns 1. If no user
        // is signed in, the login route was taken instead, so the tab goes back to 0 and a later
        // task visit does not open on achievements.
        taskCenterInitialTab = 1
        navigateTaskCenterSafely()
        if (GlobalHolder.sharedViewModel().me == null) {
            taskCenterInitialTab = 0
        }
    }

    /**
     * 二次创作：以该元素的结果图为输入打开 AI 魔法（同 Modify_Result），scene 为进入场景。
     */
    fun navigateAIMagicToSecondCreationSafely(
        scene: SceneToOpenAIMagic,
        post: IPostModel?,
        element: PostElement?
    ) {
        // This is the same as a Modify_Result modification but uses the shared nav controller.
        // Because the scene is always given here, the preview-scene fallback is never used.
        navigateAIMagicToModifySafely(
            GlobalHolder.sharedNavController(),
            AIMagicModifyType.Modify_Result,
            element,
            post,
            scene
        )
    }

    fun navigatePostPublishSafely() {
        val navController = GlobalHolder.sharedNavController()
        val user = GlobalHolder.sharedViewModel().me
        if (user == null) {
            GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
        } else {
            navController.navigateSafely(NavigationItem.PostPublish.route)
        }
    }

    fun navigateAIMagicSafely() {
        val navController = GlobalHolder.sharedNavController()
        val user = GlobalHolder.sharedViewModel().me
        if (user == null) {
            GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
        } else {
            navController.navigateSafely(NavigationItem.AIMagic.route)
        }
    }

    /**
     * This is read by the topic detail screen and is overwritten on each navigateTopicDetailSafely
     * call.
     */
    var topicDetailTabIndex = TopicsIntroduceTabItem.Latest.tabIndex
        private set

    // 系统消息类型、类型名称
    var systemMessageInfo: Pair<String, String> = Pair("system", "系统消息")
        private set

    /**
     * A null jumpType does nothing. task_center, publish and creation need no target and return
     * early. Every other type needs jumpTarget and its matching field, and an unknown type or a
     * missing field leads to no navigation.
     */
    fun navigateBannerAction(context: Context, bannerModel: BannerModel) {
        Log.d("GlobalNavigator", "navigateBannerAction banner: $bannerModel")
        val navController = GlobalHolder.sharedNavController()
        bannerModel.jumpType?.also { jumpType ->
            when (jumpType) {
                "task_center" -> {
                    // 任务中心
                    navigateTaskCenterSafely()
                    return
                }
                "publish" -> {
                    // AI发帖器
                    navigatePostPublishSafely()
                    return
                }
                "creation" -> {
                    // 创作AI魔法
                    navigateAIMagicSafely()
                    return
                }
            }
            bannerModel.jumpTarget?.also { target ->
                Log.d("GlobalNavigator", "jumpType: $jumpType")
                when (jumpType) {
                    "template" -> {
                        target.template?.also { model ->
                            navigateTemplateSafely(model.uid, model.name)
                            navigateTemplateSafely(model.uid, model.name)
                        }
                    }
                    "topic" -> {
                        target.topic?.also { model ->
                            navigateTopicDetailSafely(navController, model)
                        }
                    }
                    "user" -> {
                        target.user?.also { model ->
                            navigateUserPageSafely(navController, model.userId)
                        }
                    }
                    "circle" -> {
                        target.circle?.also { model ->
                            navigateCircleDetailSafely(navController, model)
                        }
                    }
                    "post" -> {
                        target.post?.also { model ->
                            navigatePostDetailSafely(navController, model)
                        }
                    }
                    "browser" -> {
                        target.h5?.also { model ->
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(model.url))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            try {
                                ContextCompat.startActivity(context, intent, null)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                    "h5_internal" -> {
                        // h5_internal and h5_external both open the in-app WebView route with the
                        // url and title.
                        target.h5?.also { model ->
                            navigateWebPageSafely(navController, model.url, model.title)
                        }
                    }
                    "h5_external" -> {
                        target.h5?.also { model ->
                            navigateWebPageSafely(navController, model.url, model.title)
                        }
                    }
                }
            }
        }
    }
}
