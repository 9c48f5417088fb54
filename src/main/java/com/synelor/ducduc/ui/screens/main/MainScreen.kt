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
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.feature.deeplink.DeepLinkEventHandler
import com.synelor.ducduc.feature.initializer.MainDataInitializer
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
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.screens.topics.TopicDetailViewModel
import com.synelor.ducduc.ui.theme.AppTheme
import com.synelor.ducduc.utils.GlobalHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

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

    // 全局持有：不在 Compose 里的代码（仓库、深链、分享）通过它们拿到 Activity、导航和共享状态
    remember(activity, navController) {
        sharedViewModel.appContext = activity.applicationContext
        sharedViewModel.componentActivity = activity
        sharedViewModel.dialogViewModel = dialogViewModel
        GlobalHolder.bindNavController(navController)
        GlobalHolder.bindSharedViewModel(sharedViewModel)
        navigator.setNavController(Handler(Looper.getMainLooper()), navController)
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
                    scope.launch { playInvitationDeepLink(sharedViewModel, npcViewModel, recommendViewModel, target) }
                target.type in DeepLinkEventHandler.HANDLED_TYPES ->
                    deepLinkEventHandler.handleDeepLink(scope, target)
                target.contextId != null ->
                    scope.launch { handlePushMessageDeepLink(messageViewModel, sharedViewModel, navController, target, context) }
            }
        })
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
