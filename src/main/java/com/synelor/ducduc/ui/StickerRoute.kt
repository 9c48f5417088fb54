/*
 * Exposes StickerScreen as a navigation destination object holding the controller and top padding
 * given at construction.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.canvasitems.StickerScreen

internal class StickerRoute(
    private val navController: NavHostController, private val topPadding: Dp,
) {
    /**
     * Forwards the stored values to the screen whenever the destination composes.
     */
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        StickerScreen(navController, topPadding)
    }
}
