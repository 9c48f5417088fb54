/*
 * Displays a web page screen for a route by pulling the address and page title from the route
 * arguments and combining them with the stored controller and padding.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.WebViewScreen

internal class WebViewDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The address is stored under the "uri" key and is passed on as a nullable string, without
        // parsing.
        val url = backStackEntry.arguments?.getString("uri")
        // Since getString returns null for an absent key, the empty title covers both a missing
        // bundle and a missing key.
        val title = backStackEntry.arguments?.getString("title") ?: ""
        WebViewScreen(
            navController = navController,
            title = title,
            topPadding = topPadding,
            url = url
        )
    }
}
