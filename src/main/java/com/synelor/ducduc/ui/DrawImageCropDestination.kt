/*
 * Opens DrawImageCropScreen for the image whose uri string is stored under "uri" in the back-stack
 * entry, converting it to a Uri when present.
 */
package com.synelor.ducduc.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.draw.DrawImageCropScreen

class DrawImageCropDestination(private val navController: NavHostController, private val topPadding: Dp) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val imageUri = backStackEntry.arguments?.getString("uri")
        DrawImageCropScreen(
            navController = navController,
            imageUri = if (imageUri != null) Uri.parse(imageUri) else null,
            bottomPadding = topPadding
        )
    }
}
