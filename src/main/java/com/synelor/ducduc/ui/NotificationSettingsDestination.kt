/*
 * Keeps the NavHostController and top padding supplied when constructed and renders
 * NotificationSettingsScreen with them on each invoke, a call whose parameters match a Navigation
 * Compose route's content lambda.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.settings.NotificationSettingsScreen

class NotificationSettingsDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        NotificationSettingsScreen(
            navController = navController,
            topPadding = topPadding
        )
    }
}
