/*
 * Holds a NavHostController and top padding given at construction and renders ContactUsScreen with
 * them whenever invoke is called, whose scope and entry parameters follow the Navigation Compose
 * route content shape.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.settings.ContactUsScreen

class ContactUsDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        ContactUsScreen(
            navController = navController,
            topPadding = topPadding
        )
    }
}
