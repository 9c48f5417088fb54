/*
 * Renders ProfileImagePickerScreen, forwarding the route's integer type argument as joinType with
 * the stored controller and padding.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.profile.edit.ProfileImagePickerScreen

class ProfileImagePickerDestination(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // getInt gives 0 when the key is missing, so 1 is the result only if the argument bundle
        // itself is null.
        val type = backStackEntry.arguments?.getInt("type") ?: 1

        ProfileImagePickerScreen(
            navController = navController,
            topPadding = topPadding,
            joinType = type
        )
    }
}
