/*
 * Turns ModeSelectScreen into a callable navigation destination whose controller and top padding
 * are set once, at construction.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.draw.ModeSelectScreen

internal class ModeSelectRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    /**
     * The operator form lets the instance be invoked directly with scope and entry.
     */
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        ModeSelectScreen(navController, topPadding)
    }
}
