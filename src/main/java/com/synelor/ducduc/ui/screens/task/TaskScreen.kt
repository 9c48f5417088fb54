/*
 * Hosts the task and achievement page. It reads the starting tab from GlobalNavigator and then
 * hands hiltViewModel lookups to the activity's ViewModel store.
 */
package com.synelor.ducduc.ui.screens.task

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavController
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

/**
 * 任务页（任务中心 + 成就中心）。签到卡片、签到后的恭喜弹窗和积分都读写 Activity 级的
 * SharedViewModel / DialogViewModel（全局弹窗由 MainScreenContent 按它们展示），
 * 所以这里的 hiltViewModel() 取 Activity 的实例，而不是导航目的地自己的。
 */
@Composable
fun TaskScreen(navController: NavController, topPadding: Dp) {
    // remember makes sure consumeTaskCenterInitialTab runs only on the first composition, not on
    // recompositions.
    val initialTab = remember { GlobalNavigator.consumeTaskCenterInitialTab() }
    // The cast fails if this screen is not hosted in a ComponentActivity.
    val activity = LocalActivity.current as ComponentActivity
    CompositionLocalProvider(LocalViewModelStoreOwner provides activity) {
        TaskAndAchievementScreen(navController, topPadding, initialTab)
    }
}
