/*
 * Builds a DoodleScreen that starts from an image: it reads a uri string and a ratio from the
 * back-stack entry, parses the string into a Uri and always opens with enabled set to false.
 */
package com.synelor.ducduc.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.draw.DoodleScreen

class DoodleModeUriDestination(private val navController: NavHostController, private val topPadding: Dp) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val imageUri = backStackEntry.arguments?.getString("uri")
        val aspectRatio = backStackEntry.arguments?.getFloat("ratio")

        DoodleScreen(
            navController = navController,
            topPadding = topPadding,
            postEffectParam = aspectRatio ?: 1.0f,
            imageUri = if (imageUri != null) Uri.parse(imageUri) else null,
            enabled = false
        )
    }
}
