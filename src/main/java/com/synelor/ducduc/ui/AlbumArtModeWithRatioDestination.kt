/*
 * Turns a back-stack entry into the album art mode screen by reading a ratio and a draft flag from
 * the route arguments, then forwarding them with the stored controller and padding.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.draw.AlbumArtModeScreen

internal class AlbumArtModeWithRatioDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // The 1f fallback applies only when the arguments bundle itself is null; a bundle lacking
        // the key yields 0f from getFloat, and a missing draft key likewise reads as false.
        val ratio = navBackStackEntry.arguments?.getFloat("ratio") ?: 1f
        val draft = navBackStackEntry.arguments?.getBoolean("draft") ?: false
        AlbumArtModeScreen(
            navController = navController,
            topPadding = topPadding,
            showSavedOutputMode = draft,
            ratio = ratio
        )
    }
}
