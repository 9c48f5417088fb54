/*
 * Navigation destination that shows the same LoginScreen call as LoginRoute, with the
 * NavHostController and topPadding given as bottomPadding. It reads no arguments from the back
 * stack entry.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.login.LoginScreen

internal class PhoneLoginRoute(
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
