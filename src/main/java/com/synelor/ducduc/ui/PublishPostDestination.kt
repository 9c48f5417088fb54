/*
 * Opens PublishPostScreen with the stored controller and topPadding as its padding, and reads no
 * arguments from the back-stack entry.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.publish.PublishPostScreen

class PublishPostDestination(private val navController: NavHostController, private val topPadding: Dp) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Both inputs come from the constructor, so every visit to this route gives the screen the
        // same controller and padding.
        PublishPostScreen(
            navController = navController,
            padding = topPadding
        )
    }
}
