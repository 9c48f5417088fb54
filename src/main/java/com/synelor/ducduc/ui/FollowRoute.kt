/*
 * Navigation destination that shows FollowScreen, opening it at a page index taken from the
 * "index" argument. The route's top padding is passed on as the screen's header height.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.follow.FollowScreen

internal class FollowRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Bundle.getInt returns 0 for an absent key, and the elvis handles a null bundle, so both
        // cases open page 0.
        val index = backStackEntry.arguments?.getInt("index") ?: 0
        FollowScreen(
            initialPage = index,
            navController = navController,
            headerHeight = topPadding
        )
    }
}
