/*
 * Navigation destination that renders MessageScreen with the shared NavHostController and the
 * route's top padding. No arguments are taken from the back stack entry, so the screen's content
 * does not depend on how it was reached.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.message.normal.MessageScreen

internal class MessageRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        MessageScreen(navController = navController, topPadding = topPadding)
    }
}
