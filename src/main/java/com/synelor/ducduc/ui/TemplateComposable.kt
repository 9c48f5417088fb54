/*
 * Maps the template destination to TemplateScreen and passes the route's tid and the top padding
 * converted to dp.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.template.TemplateScreen

internal class TemplateComposable(private val navController: NavHostController, private val topPadding:Float){
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // 从路由里取 tid，缺省为空字符串
        val id = backStackEntry.arguments?.getString("tid") ?: ""
        TemplateScreen(
            navController = navController,
            tid = id,
            topPadding = topPadding.dp
        )
    }
}
