/*
 * Shows SystemMessageScreen as a destination, with title and content from shared GlobalNavigator
 * state instead of the back-stack entry.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.message.system.SystemMessageScreen
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

internal class SystemMessageRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Read anew on each composition and destructured into title then content, so whatever
        // systemMessageInfo holds then is shown; set it before navigating here.
        val (title, content) = GlobalNavigator.systemMessageInfo
        SystemMessageScreen(navController, topPadding, title, content)
    }
}
