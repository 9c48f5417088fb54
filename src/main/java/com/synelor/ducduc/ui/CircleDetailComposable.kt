/*
 * Shows the circle detail screen for the circle held in GlobalNavigator.currentCircle. The circle
 * does not come from route arguments, so that field must be set before navigating here.
 */
package com.synelor.ducduc.ui

import android.util.Log

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.community.detail.CircleDetailScreen
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

internal class CircleDetailComposable(
    private val navController: NavHostController,
    private val topPadding: Float,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // 从GlobalNavigator获取圈子数据
        val currentCircle = GlobalNavigator.currentCircle
        
        if (currentCircle != null) {
            CircleDetailScreen(navController, topPadding.dp, circle = currentCircle)
        } else {
            Log.e("AppNavHost", "切换圈子详情失败，circle对象为空")
        }
    }
}
