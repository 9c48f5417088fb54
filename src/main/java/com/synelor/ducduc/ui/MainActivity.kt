/*
 * Hosts the Compose UI and turns the launch intent and every later intent into deep-link
 * navigation targets. Each target goes into a shared flow that MainScreen receives together with
 * the injected navigator. Content is drawn edge to edge, so the screens must apply the system bar
 * insets themselves.
 */
package com.synelor.ducduc.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import com.synelor.ducduc.feature.deeplink.DeepLinkEventTargetCreator
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.repository.TemplatesStore
import com.synelor.ducduc.ui.screens.main.MainScreen
import com.synelor.ducduc.ui.screens.main.NavigateTarget
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.MutableSharedFlow
import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var templatesStore: TemplatesStore

    @Inject
    lateinit var navigator: Navigator

    /**
     * 启动和 onNewIntent 带来的深链目标（推送、分享链接），由 MainScreen 里的 DeepLinkCollector 收集。
     * replay = 1，冷启动时界面还没开始收集，目标也不会丢。
     */
    private val navigateTargets = MutableSharedFlow<NavigateTarget>(replay = 1, extraBufferCapacity = 4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 内容画到系统栏下面，状态栏/导航栏高度由 MainScreen 算出后交给各页面
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // This runs only on a fresh start. After a recreation savedInstanceState is non-null, so
        // the launch intent's target is not emitted a second time.
        if (savedInstanceState == null) emitNavigateTarget(intent)
        setContent {
            MainScreen(activity = this, navigator = navigator, navigateTargets = navigateTargets)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent)
        emitNavigateTarget(intent)
    }

    private fun emitNavigateTarget(intent: Intent?) {
        intent ?: return
        // Intents that yield no target emit nothing. tryEmit never suspends, so it can run
        // directly from onCreate and onNewIntent.
        DeepLinkEventTargetCreator.createNavigateTarget(intent)?.let { navigateTargets.tryEmit(it) }
    }
}
