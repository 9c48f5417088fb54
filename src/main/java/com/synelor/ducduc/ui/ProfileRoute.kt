/*
 * Navigation destination that shows ProfileScreen with the shared NavHostController and the
 * route's top padding as its header height. It takes no arguments from the back stack entry, and
 * ProfileScreen obtains any further state by its own means.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.profile.ProfileScreen

internal class ProfileRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        ProfileScreen(
            navController = navController,
            headerHeight = topPadding
        )
    }
}
