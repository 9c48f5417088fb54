/*
 * Stores a NavHostController and a Dp at construction and renders LanguageSettingScreen on each
 * invoke; the Dp, named topPadding here, is passed to the screen's width parameter.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.settings.LanguageSettingScreen

class LanguageSettingsDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        LanguageSettingScreen(
            navController = navController,
            width = topPadding
        )
    }
}
