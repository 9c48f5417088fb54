/*
 * Opens PublishImageCropScreen for the image named by the "uri" string argument, parsing it into a
 * Uri when present.
 */
package com.synelor.ducduc.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.publish.PublishImageCropScreen

class PublishImageCropDestination(private val navController: NavHostController, private val topPadding: Dp) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val imageUri = backStackEntry.arguments?.getString("uri")
        PublishImageCropScreen(
            navController = navController,
            imageUri = if (imageUri != null) Uri.parse(imageUri) else null,
            width = topPadding
        )
    }
}
