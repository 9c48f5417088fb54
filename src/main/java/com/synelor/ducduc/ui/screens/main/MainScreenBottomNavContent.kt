/*
 * Forwards the navigation controller and bottom padding to BottomNavBar, written as an
 * AnimatedVisibilityScope extension so callers can only use it inside an animated visibility
 * block.
 */
package com.synelor.ducduc.ui.screens.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.BottomNavBar

@Composable
internal fun AnimatedVisibilityScope.MainScreenBottomNavContent(navController: NavHostController, bottomPadding: Dp) {
    BottomNavBar(navController, bottomPadding = bottomPadding)
}
