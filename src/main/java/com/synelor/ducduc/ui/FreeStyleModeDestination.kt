/*
 * Reads a ratio and a draft flag from the route and opens the free style mode screen with them and
 * the stored controller and padding.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.draw.FreeStyleModeScreen

internal class FreeStyleModeDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The 1f default covers only a null bundle, and a missing key gives 0f instead.
        val ratio = backStackEntry.arguments?.getFloat("ratio") ?: 1f
        val draft = backStackEntry.arguments?.getBoolean("draft") ?: false
        // The padding goes to extraFloat, the draft flag to enabled and the ratio to scale.
        FreeStyleModeScreen(
            navController = navController,
            extraFloat = topPadding,
            enabled = draft,
            scale = ratio
        )
    }
}
