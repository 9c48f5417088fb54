/*
 * Opens ImagePreviewDialogScreen from three string arguments of the back-stack entry: the user,
 * the url and a numeric string under "cap" that becomes the capability.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogScreen

class ImagePreviewDestination(private val navController: NavHostController, private val topPadding: Dp) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val selectedImageUser = backStackEntry.arguments?.getString("user")
        val selectedImageURL = backStackEntry.arguments?.getString("url")
        val selectedImageIndex = backStackEntry.arguments?.getString("cap")
        ImagePreviewDialogScreen(
            navController = navController,
            topPadding = topPadding,
            user = selectedImageUser ?: "",
            url = selectedImageURL,
            capability = if (selectedImageIndex != null) Integer.parseInt(selectedImageIndex) else null
        )
    }
}
