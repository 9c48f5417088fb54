/*
 * Shows the background preview screen for its route. No route arguments are read, so the screen
 * depends only on the stored controller and top padding.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.profile.edit.BackgroundPreviewScreen

internal class BackgroundPreviewDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        BackgroundPreviewScreen(navController, topPadding)
    }
}
