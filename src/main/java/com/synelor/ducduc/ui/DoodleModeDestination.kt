/*
 * Builds a DoodleScreen with no source image from a back-stack entry, forwarding its ratio and
 * draft arguments; the operator invoke lets a call site use an instance as a composable function.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.draw.DoodleScreen

class DoodleModeDestination(private val navController: NavHostController, private val topPadding: Dp) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The 1.0f fallback below applies only when the entry carries no arguments bundle, because
        // a bundle without "ratio" gives 0f from getFloat.
        val aspectRatio = backStackEntry.arguments?.getFloat("ratio")
        val isDraft = backStackEntry.arguments?.getBoolean("draft")

        DoodleScreen(
            navController = navController,
            topPadding = topPadding,
            postEffectParam = aspectRatio ?: 1.0f,
            imageUri = null,
            enabled = isDraft ?: false
        )
    }
}
