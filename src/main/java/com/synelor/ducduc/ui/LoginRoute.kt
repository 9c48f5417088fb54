/*
 * Navigation destination that shows LoginScreen with the shared NavHostController. The route's
 * topPadding value is supplied as the screen's bottomPadding argument, and the back stack entry is
 * not read.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.login.LoginScreen

internal class LoginRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        LoginScreen(controller = navController, bottomPadding = topPadding)
    }
}
