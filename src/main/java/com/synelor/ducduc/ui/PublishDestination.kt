/*
 * Opens PublishScreen, turning the "magic" boolean argument of the back-stack entry into its
 * enabled flag and passing topPadding as the spacing.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.publish.PublishScreen

class PublishDestination(private val navController: NavHostController, private val topPadding: Dp) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // False when the key is absent; null only when the entry has no arguments, which the elvis
        // below also maps to false.
        val fromMagic = backStackEntry.arguments?.getBoolean("magic")
        PublishScreen(
            navController = navController,
            spacing = topPadding,
            enabled = fromMagic ?: false
        )
    }
}
