/*
 * Shows the circle introduction screen for the circle stored in GlobalNavigator.currentCircle. The
 * route carries no circle data, so callers must set that field before navigating.
 */
package com.synelor.ducduc.ui

import android.util.Log

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.community.introduce.CircleIntroduceScreen
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

internal class CircleIntroduceComposable(
    private val navController: NavHostController,
    private val topPadding: Float,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // 从GlobalNavigator获取圈子数据
        val currentCircle = GlobalNavigator.currentCircle
        
        if (currentCircle != null) {
            CircleIntroduceScreen(navController, topPadding.dp, circle = currentCircle)
        } else {
            Log.e("AppNavHost", "切换圈子介绍失败，circle对象为空")
        }
    }
}
