/*
 * Opens the album art mode screen from a route that carries a source image string and a ratio,
 * parsing the string into a Uri before handing it over with the stored controller and padding.
 */
package com.synelor.ducduc.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.draw.AlbumArtModeScreen

internal class AlbumArtModeWithUriDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        val ratio = navBackStackEntry.arguments?.getFloat("ratio") ?: 1f
        // A null bundle or absent key gives a null uri. Otherwise the text goes through Uri.parse,
        // which builds a Uri without checking that it points anywhere.
        val uri = navBackStackEntry.arguments?.getString("uri")?.let { Uri.parse(it) }
        AlbumArtModeScreen(
            navController = navController,
            topPadding = topPadding,
            showSavedOutputMode = false,
            initialUri = uri,
            ratio = ratio
        )
    }
}
