/*
 * Opens the line art mode screen on a supplied image: the route's uri string is parsed, and the
 * ratio is read alongside it, while the saved output mode is always off.
 */
package com.synelor.ducduc.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.draw.LineArtModeScreen

internal class LineArtModeWithUriDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // A missing bundle or key gives null here. Any present string is wrapped by Uri.parse with
        // no check that it is well formed.
        val uri = navBackStackEntry.arguments?.getString("uri")?.let { Uri.parse(it) }
        // The 1f default applies only to a null bundle. A bundle without the key reads as 0f.
        val ratio = navBackStackEntry.arguments?.getFloat("ratio") ?: 1f
        LineArtModeScreen(
            navController = navController,
            topPadding = topPadding,
            initialUri = uri,
            ratio = ratio,
            showSavedOutputMode = false
        )
    }
}
