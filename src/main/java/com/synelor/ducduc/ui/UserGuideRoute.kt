/*
 * Navigation destination for the user guide. It first runs getStarGroups on a CommunityViewModel
 * from Hilt, and only after that call returns does it compose UserGuideScreen, passing the same
 * view model instance.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.screens.userguide.UserGuideScreen

internal class UserGuideRoute(
    private val navController: NavHostController,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // 第一步（选星球）要用的星球分组先取回来；取不到时第一步自行跳到第二步
        val viewModel: CommunityViewModel = hiltViewModel()
        // Held in remember, so the flag returns to false when this destination leaves composition
        // and enters again, which starts a new fetch.
        var starGroupsLoaded by remember { mutableStateOf(false) }
        // Keyed on Unit, so the effect runs once per entry into composition. If getStarGroups
        // throws, the coroutine ends and the flag stays false.
        LaunchedEffect(Unit) {
            viewModel.getStarGroups()
            starGroupsLoaded = true
        }
        // Until the fetch finishes, nothing is drawn for this destination.
        if (starGroupsLoaded) {
            UserGuideScreen(navController = navController, padding = topPadding, viewModel = viewModel)
        }
    }
}
