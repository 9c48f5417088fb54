/*
 * Captures the NavHostController and top padding when built, then renders EditProfileScreen on
 * every invoke; only those two stored values are forwarded to the screen, not the route's scope or
 * back stack entry.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.profile.edit.EditProfileScreen

class EditProfileDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        EditProfileScreen(
            navController = navController,
            topPadding = topPadding
        )
    }
}
