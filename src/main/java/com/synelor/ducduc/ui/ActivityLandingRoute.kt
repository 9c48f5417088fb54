/*
 * Navigation destination that reads an "activityId" argument and shows ActivityLandingScreen with
 * it as the stage id, the shared NavHostController, and the top padding as the front-layer offset.
 */
package com.synelor.ducduc.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.hilt.navigation.compose.hiltViewModel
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
        // If the argument bundle or the key is missing, the stage id is an empty string instead of
        // null.
        val activityId = backStackEntry.arguments?.getString("activityId") ?: ""
        // Because the activity is the ViewModelStoreOwner, screens in this activity share one
        // ProfileViewModel. The cast throws if the host is not a ComponentActivity.
        ActivityLandingScreen(
            navController = navController,
            stageId = activityId,
            frontLayerOffset = topPadding,
            // the activity opened (curSelectedActivity) is set on the Activity's ProfileViewModel
            profileViewModel = hiltViewModel(LocalActivity.current as ComponentActivity),
        )
    }
}
