/*
 * Navigation destination that reads the "type" argument and shows InteractMessagesScreen with that
 * type. It also passes the shared NavHostController and uses the top padding as the header height.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.message.interact.InteractMessagesScreen

internal class InteractMessagesRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing bundle or key gives an empty type string, which is passed to the screen
        // unchanged.
        val type = backStackEntry.arguments?.getString("type") ?: ""
        InteractMessagesScreen(
            type = type,
            navController = navController,
            headerHeight = topPadding,
        )
    }
}
