/*
 * Wraps TaskScreen as a callable navigation destination, with controller and top padding fixed
 * when the route is built.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.task.TaskScreen

internal class TaskRoute(private val navController: NavHostController, private val topPadding: Dp) {
    /**
     * The screen receives only the stored controller and padding.
     */
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        TaskScreen(navController, topPadding)
    }
}
