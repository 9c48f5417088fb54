/*
 * Captures the NavHostController and top padding at construction and renders SettingsScreen with
 * exactly those values on every invoke, whose parameters follow the Navigation Compose route
 * content shape.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.settings.SettingsScreen

class SettingsDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        SettingsScreen(
            navController = navController,
            topPadding = topPadding
        )
    }
}
