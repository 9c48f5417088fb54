/*
 * Navigation destination that shows SearchScreen with the shared NavHostController. The route's
 * top padding is passed as the screen's contentPadding, and the back stack entry is not read.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.search.SearchScreen

internal class SearchRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        SearchScreen(navController = navController, contentPadding = topPadding)
    }
}
