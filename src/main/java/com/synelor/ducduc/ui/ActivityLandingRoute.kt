package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.activitylanding.ActivityLandingScreen

internal class ActivityLandingRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing arguments bundle or a missing activityId key both yield an empty string, so
        // the screen must tolerate a blank id.
        val activityId = backStackEntry.arguments?.getString("activityId") ?: ""
        ActivityLandingScreen(
            navController = navController,
            stageId = activityId,
            frontLayerOffset = topPadding,
        )
    }
}
