package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.userguide.UserGuideScreen

/**
 * Wraps UserGuideScreen. topPadding is passed through unchanged, and no back stack arguments are
 * read for this destination.
 */
internal class UserGuideRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        UserGuideScreen(navController = navController, padding = topPadding)
    }
}
