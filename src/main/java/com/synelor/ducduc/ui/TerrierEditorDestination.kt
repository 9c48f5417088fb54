/*
 * Unlike the other destinations here, takes no padding: it holds only a NavHostController and
 * passes it positionally to TerrierEditorScreen on each invoke.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.terrier.TerrierEditorScreen

class TerrierEditorDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        TerrierEditorScreen(navController)
    }
}
