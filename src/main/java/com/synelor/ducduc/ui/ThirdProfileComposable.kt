/*
 * Maps the ThirdProfile destination to ThirdProfileScreen and forwards the userId route argument
 * and the top padding converted to dp.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.profile.ThirdProfileScreen

internal class ThirdProfileComposable(
    private val navController: NavHostController,
    private val topPadding: Float,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // 从路由参数获取用户ID
        val userId = backStackEntry.arguments?.getString("userId")

        ThirdProfileScreen(
            navController = navController,
            userId = userId,
            topPaddingValue = topPadding.dp
        )
    }
}
