/*
 * Renders ImageCropScreen from route arguments, an optional image Uri and an integer step, plus
 * the padding and controller stored at construction.
 */
package com.synelor.ducduc.ui

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.profile.edit.ImageCropScreen

class ImageCropDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val uriString = backStackEntry.arguments?.getString("uri")
        val uri = uriString?.let { Uri.parse(it) }
        // Bundle.getInt returns 0 for a missing key, so the default 1 is used only when arguments
        // is null; this value becomes guideStep.
        val type = backStackEntry.arguments?.getInt("type") ?: 1

        ImageCropScreen(
            navController = navController,
            imageUri = uri,
            topPadding = topPadding,
            guideStep = type
        )
    }
}
