/*
 * Makes TextEditorScreen a callable navigation destination, holding the controller and top padding
 * passed at construction.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.canvasitems.TextEditorScreen

internal class TextEditorRoute(
    private val navController: NavHostController, private val topPadding: Dp,
) {
    /**
     * Invoking with an animation scope and back-stack entry renders the screen with those stored
     * values.
     */
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        TextEditorScreen(navController, topPadding)
    }
}
