/*
 * Renders ShareActivityScreen from the route's stageId and code string arguments plus the stored
 * controller and padding, passing stageId on as the screen's tag.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.recommend.activity.ShareActivityScreen

class ShareActivityDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Either value becomes an empty string when the bundle is null or its key is absent, so
        // the screen always gets non-null strings.
        val stageId = backStackEntry.arguments?.getString("stageId") ?: ""
        val code = backStackEntry.arguments?.getString("code") ?: ""

        ShareActivityScreen(
            navController = navController,
            code = code,
            tag = stageId,
            topPadding = topPadding
        )
    }
}
