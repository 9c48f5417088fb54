/*
 * Maps the community square destination to CommunityScreen and passes only the nav controller.
 * Unlike the other destinations, it takes no top padding and reads no route arguments.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.community.square.CommunityScreen

internal class CommunityComposable(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        CommunityScreen(navController)
    }
}
