/*
 * Opens the line art mode screen from a route that names a ratio and a draft flag but no image, so
 * the screen starts without an initial source.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.draw.LineArtModeScreen

internal class LineArtModeWithDraftDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // Both defaults cover only a null bundle. A present bundle missing either key yields 0f or
        // false from the Bundle getters.
        val ratio = navBackStackEntry.arguments?.getFloat("ratio") ?: 1f
        val draft = navBackStackEntry.arguments?.getBoolean("draft") ?: false
        LineArtModeScreen(
            navController = navController,
            topPadding = topPadding,
            initialUri = null,
            ratio = ratio,
            showSavedOutputMode = draft
        )
    }
}
