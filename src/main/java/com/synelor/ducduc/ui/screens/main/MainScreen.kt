package com.synelor.ducduc.ui.screens.main

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.synelor.ducduc.config.BaseUiListener
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.feature.deeplink.DeepLinkEventHandler
import com.synelor.ducduc.feature.initializer.MainDataInitializer
import com.synelor.ducduc.network.handler.GlobalResponseHandler
import com.synelor.ducduc.network.handler.SideEffect
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.LocalColon
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel
import com.synelor.ducduc.ui.theme.AppTheme
import com.synelor.ducduc.utils.CosImageUploader
import com.synelor.ducduc.utils.GlobalHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import unnamed.rememberGalleryLauncher

/**
 * 应用的根界面：主题、各页面读取的 CompositionLocal、导航控制器，
 * 以及深链、NPC 刷新和首页数据预加载，然后交给 MainScreenContent。
 */
@Composable
fun MainScreen(
    activity: ComponentActivity,
    navigator: Navigator,
    navigateTargets: Flow<NavigateTarget>,
) {
    val context = LocalContext.current
    val navController = rememberNavController()
    val sharedViewModel: SharedViewModel = hiltViewModel()
    val dialogViewModel: DialogViewModel = hiltViewModel()
    val navigateViewModel: NavigateViewModel = hiltViewModel()
    val messageViewModel: MessageViewModel = hiltViewModel()
    val npcViewModel: NpcViewModel = hiltViewModel()
    val communityViewModel: CommunityViewModel = hiltViewModel()
    val topicDetailViewModel: TopicDetailViewModel = hiltViewModel()
    val recommendViewModel: RecommendViewModel = hiltViewModel()
    val scope = rememberCoroutineScope()
    // 深链处理在网络请求之后导航，导航须在主线程：这些协程固定在主线程上恢复
    val deepLinkScope = remember(scope) { CoroutineScope(scope.coroutineContext + Dispatchers.Main) }

    // 全局持有：不在 Compose 里的代码（仓库、深链、分享）通过它们拿到 Activity、导航和共享状态
    remember(activity, navController) {
        sharedViewModel.appContext = activity.applicationContext
        sharedViewModel.componentActivity = activity
        // QQ 登录的结果回调（openid 交给登录页）
        sharedViewModel.baseUiListener = BaseUiListener()
        sharedViewModel.dialogViewModel = dialogViewModel
        // 发帖、头像等上传图片用的上传器，跟随本页（Activity 内容）的作用域
        sharedViewModel.imageUploader = CosImageUploader(activity, sharedViewModel.resourceApi, scope)
        GlobalHolder.bindNavController(navController)
        GlobalHolder.bindSharedViewModel(sharedViewModel)
        navigator.setNavController(Handler(Looper.getMainLooper()), navController)
        // 仓库层的提示（接口错误信息等）经 Toaster 交给共享 ViewModel 显示；Toaster 是单例，任一 BasePostViewModel 持有的即同一个
        communityViewModel.toaster.setToaster(Handler(Looper.getMainLooper()), navController, sharedViewModel)
    }

    // 选图弹窗（DialogHelper.showMultiImageSelectDialog 等）打开前先经它确认相册读取权限
    val galleryLauncher = rememberGalleryLauncher(sharedViewModel)
    remember(galleryLauncher) { sharedViewModel.setGalleryPermissionChecker(galleryLauncher) }

    // 登录后轮询 AI 生成任务：有完成的任务时由 GenerateTaskDialogManager 弹出结果
    val generateTaskViewModel: GenerateTaskViewModel = hiltViewModel()
    DisposableEffect(sharedViewModel.me?.userId) {
        if (sharedViewModel.me != null) generateTaskViewModel.startCheckGeneratingTask()
        // 有人参与了我的活动时顶部弹出消息条，点开进该活动的落地页
        if (sharedViewModel.me != null) generateTaskViewModel.startCheckPlaygroundNotification(sharedViewModel)
        onDispose { generateTaskViewModel.stopCheckGeneratingTask(); generateTaskViewModel.stopCheckPlaygroundNotification() }
    }
    // 已登录启动（或刚登录）时同步金币余额：AI 生成按钮据此判断够不够付
    LaunchedEffect(sharedViewModel.me?.userId) {
        if (sharedViewModel.me != null) {
            try {
                sharedViewModel.updateCurrency()
            } catch (e: Exception) {
                // 取不到时余额在下次进入相关页面时再取
            }
        }
    }

    // 保留登录启动时，和登录后一样请求弹窗次序（签到、更新等）
    LaunchedEffect(Unit) {
        if (sharedViewModel.isLogin()) sharedViewModel.requestDialogControlInfo()
    }

    val topPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    val isOversea = EnvironmentConfig.isOversea()

    AppTheme {
        CompositionLocalProvider(
            LocalNavController provides navController,
            LocalStatusBarHeight provides topPadding,
            LocalNavigationBarHeight provides bottomPadding,
            LocalIsOversea provides isOversea,
            LocalColon provides if (isOversea) ": " else "：",
        ) {
            MainScreenContent(sharedViewModel, topPadding, navController, dialogViewModel, bottomPadding, currentRoute)
            // 首页数据预加载要求 "magic_graph" 已在回退栈里，即导航图已建好
            if (currentRoute != null) {
                MainDataInitializer(navController)
            }
        }
    }

    // 深链：rabbit_task 只带活动 id 时是活动邀请；带 contextId 的其它推送先取推送消息；其余交给 DeepLinkEventHandler
    val deepLinkEventHandler = remember(navController) {
        DeepLinkEventHandler(context, navController, navigateViewModel, sharedViewModel, messageViewModel, communityViewModel, topicDetailViewModel)
    }
    LaunchedEffect(currentRoute != null) {
        if (currentRoute == null) return@LaunchedEffect
        navigateTargets.collect(DeepLinkCollector { target ->
            when {
                target.type == "rabbit_task" && target.contextId == null && target.id != null ->
                    deepLinkScope.launch { playInvitationDeepLink(sharedViewModel, npcViewModel, recommendViewModel, target) }
                target.type in DeepLinkEventHandler.HANDLED_TYPES ->
                    deepLinkEventHandler.handleDeepLink(deepLinkScope, target)
                target.contextId != null ->
                    deepLinkScope.launch { handlePushMessageDeepLink(messageViewModel, sharedViewModel, navController, target, context) }
            }
        })
    }

    // 接口响应里的全局字段：toast 直接提示；task_awards 提示完成的任务和奖励，并刷新金币
    LaunchedEffect(Unit) {
        GlobalResponseHandler.sideEffects.collect { effect ->
            when (effect) {
                is SideEffect.Toast -> sharedViewModel.toast(effect.toast)
                is SideEffect.TaskAwardsReceived -> {
                    val awards = effect.taskAwards
                    val coins = awards.rewards.orEmpty().filter { it.targetType == "currency" }.sumOf { it.number ?: 0 }
                    sharedViewModel.toast("完成任务「${awards.name.orEmpty()}」，获得 $coins 金币")
                    try {
                        sharedViewModel.updateCurrency()
                    } catch (e: Exception) {
                        // 刷新失败时金币在下次进入相关页面时再取
                    }
                }
            }
        }
    }

    // 回到前台时刷新 NPC（魔法兔子等）
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                scope.launch { refreshNpcsOnEvent(npcViewModel) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
}
