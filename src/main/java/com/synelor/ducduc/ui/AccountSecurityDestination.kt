/*
 * Binds a NavHostController and a top padding at construction and, on each invoke, renders
 * AccountSecurityScreen with exactly those two values; invoke's parameters mirror the content
 * lambda of a Navigation Compose route.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.settings.AccountSecurityScreen

class AccountSecurityDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        AccountSecurityScreen(
            navController = navController,
            topPadding = topPadding
        )
    }
}
