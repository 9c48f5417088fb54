/*
 * Adapts CurrencyScreen to a navigation destination via operator invoke, so the route object is
 * called like a content function.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.currency.CurrencyScreen

internal class CurrencyRoute(private val navController: NavHostController, private val topPadding: Dp) {
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Padding comes from construction, not from the back-stack entry.
        CurrencyScreen(navController, topPadding)
    }
}
