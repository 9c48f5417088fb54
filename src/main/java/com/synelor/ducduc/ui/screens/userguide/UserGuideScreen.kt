/*
 * Shows a three-step user guide and picks the step screen from the shared view model's step
 * counter. Each step receives the same navigation controller, padding and view model. The screen
 * sets light status-bar icons after each composition, swallows system back presses, and resets the
 * step to 1 when it leaves composition.
 */
package com.synelor.ducduc.ui.screens.userguide

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.userguide.step1.UserGuideStarSelectScreen
import com.synelor.ducduc.ui.screens.userguide.step2.UserGuideInfoEditScreen
import com.synelor.ducduc.ui.screens.userguide.step3.UserGuideFollowScreen

@Composable
fun UserGuideScreen(
    navController: NavController,
    padding: Dp = 20.dp,
    viewModel: CommunityViewModel = hiltViewModel()
) {
    val systemUiController = LocalView.current
    SideEffect {
        // This cast assumes the view's context is an Activity; any other context throws a
        // ClassCastException here.
        val window = (systemUiController.context as Activity).window
        val windowInsetsController = WindowCompat.getInsetsController(window, systemUiController)
        windowInsetsController.isAppearanceLightStatusBars = false
    }

    // Reset the guide to its first step when leaving the screen
    DisposableEffect(Unit) {
        onDispose {
            viewModel.userGuideStep = 1
        }
    }

    BackHandler {
        // ignore
    }

    when(viewModel.userGuideStep) {
        1 -> UserGuideStarSelectScreen(navController, padding, viewModel)
        2 -> UserGuideInfoEditScreen(navController, padding, viewModel)
        // Step 3 renders nothing while userStarInfo is null, and so does any step value outside 1
        // to 3.
        3 -> viewModel.userStarInfo?.let {
            UserGuideFollowScreen(it, navController, padding, viewModel)
        }
    }
}
