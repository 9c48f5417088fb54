/*
 * Feeds the background crop screen the image Uri taken from the route arguments, together with the
 * controller and top padding fixed when the destination was built.
 */
package com.synelor.ducduc.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.profile.edit.BackgroundCropScreen

internal class BackgroundCropDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // When there are no arguments or no uri key, the screen receives null rather than a parsed
        // Uri.
        val uri = backStackEntry.arguments?.getString("uri")?.let { Uri.parse(it) }
        BackgroundCropScreen(navController, uri, topPadding)
    }
}
