/*
 * Wraps BlackAccountListScreen as a callable navigation destination, fixing its controller and top
 * padding at construction.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.settings.BlackAccountListScreen

internal class BlackAccountListRoute(
    private val navController: NavHostController, private val topPadding: Dp
) {
    /**
     * Takes the destination's animation scope and back-stack entry; the screen gets only the
     * stored controller and padding.
     */
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        BlackAccountListScreen(navController, topPadding)
    }
}
