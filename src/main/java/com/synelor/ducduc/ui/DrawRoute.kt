/*
 * Navigation destination that renders DrawScreen with the shared NavHostController and the route's
 * top padding. It reads nothing from the back stack entry, so every visit to this destination
 * looks the same.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.draw.DrawScreen

internal class DrawRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        DrawScreen(navController = navController, topPadding = topPadding)
    }
}
