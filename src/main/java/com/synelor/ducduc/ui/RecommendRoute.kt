/*
 * Navigation destination that renders RecommendScreen with the shared NavHostController and the
 * route's top padding. The back stack entry is received but not read, so every navigation to this
 * route gives the same screen call.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.recommend.RecommendScreen

internal class RecommendRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        RecommendScreen(
            navController = navController,
            topPadding = topPadding
        )
    }


}
