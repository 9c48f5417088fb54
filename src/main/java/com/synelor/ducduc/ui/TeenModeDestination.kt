/*
 * Holds the NavHostController and top padding given on construction and renders TeenModeScreen
 * with them whenever invoke runs; its scope and entry parameters follow the Navigation Compose
 * route content shape.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.settings.teenmode.TeenModeScreen

class TeenModeDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        TeenModeScreen(
            navController = navController,
            topPadding = topPadding
        )
    }
}
