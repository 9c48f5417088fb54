/*
 * Shows the landing page for one activity stage. On entry it initialises the stage's data, reports
 * the page visit, refreshes NPCs and registers a cleanup effect. A snapshot flow watches loading
 * state and scroll position to request the next page. Drawing is handed to
 * ActivityLandingScreenContent, which shares the same scroll list, refresh state and coroutine
 * scope. A white back icon in a floating top bar and a shared height constant sit alongside.
 */
package com.synelor.ducduc.ui.screens.activitylanding

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportEnterAdtivityDetailPage
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun ActivityLandingScreen(
    navController: NavController,
    stageId: String,
    frontLayerOffset: Dp,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    viewModel: ActivityLandingViewModel = hiltViewModel(),
    profileViewModel: ProfileViewModel = hiltViewModel(),
    npcViewModel: NpcViewModel = hiltViewModel(),
    recommendViewModel: RecommendViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel()
) {
    val scrollState = rememberLazyStaggeredGridState()
    // The list holds one grid state at index 0, and the paging effect indexes it by selectedTab. A
    // tab index with no entry here would throw, so a state must be added for each tab before that
    // tab can be selected.
    val scrollStates = remember { mutableListOf(scrollState) }
    val pullRefreshState = rememberUltraSwipeRefreshState()
    var selectedTab by remember { mutableIntStateOf(0) }
    val coroutineScope = rememberCoroutineScope()
    val curSelectedActivity = profileViewModel.curSelectedActivity

    // Keyed on stageId, so navigating to another stage with this screen still shown runs init
    // again for the new id.
    LaunchedEffect(stageId) {
        viewModel.init(stageId)
    }

    // Keyed on Unit, so the visit is reported once per entry, using the activity selected at first
    // composition. ActivityLandingDisposeEffect must stay the last expression because its value is
    // the effect's dispose result.
    DisposableEffect(Unit) {
        ReportEnterAdtivityDetailPage(curSelectedActivity?.script)
        ActivityLandingDisposeEffect(sharedViewModel, generateTaskViewModel, stageId, profileViewModel)
    }

    LaunchedEffect(Unit) {
        npcViewModel.refreshNpcs()
    }

    // Load more when the last visible item comes within three items of the end
    LaunchedEffect(selectedTab, stageId) {
        // Restarting on selectedTab or stageId cancels the old collector and watches the grid for
        // the current tab. For example, with 20 items the third value becomes true once the last
        // visible index reaches 17. An empty grid has no visible item, so the value stays false.
        val currentScrollState = scrollStates[selectedTab]
        // distinctUntilChanged means the collector runs only when loading, has-more or near-end
        // flips, not on every scroll frame.
        snapshotFlow { Triple(
            viewModel.isLoadingMoreLatest,
            viewModel.hasMoreLatest,
            currentScrollState.layoutInfo.visibleItemsInfo
                .lastOrNull()?.let { it.index >= currentScrollState.layoutInfo.totalItemsCount - 3 } == true
        ) }
            .distinctUntilChanged()
            .collect(ActivityLandingLoadMoreCollector(viewModel, stageId))
    }

    val context = LocalContext.current

    CommonLayout(
        enableImePadding = true
    ) {
        // The content object is built on each recomposition and drawn through its invoke operator.
        with(ActivityLandingScreenContent(
            curSelectedActivity,
            frontLayerOffset,
            sharedViewModel,
            recommendViewModel,
            context,
            mutationViewModel,
            viewModel,
            pullRefreshState,
            coroutineScope,
            stageId,
            scrollStates,
            navController,
            profileViewModel
        )) { invoke() }
    }

}

// 顶部浮动栏
@Composable
internal fun TopBar(modifier: Modifier = Modifier, onBack: () -> Unit, elevation: Dp = 0.dp) {
    // The fixed 50dp row lays out the back icon at the start.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = R.drawable.back_svg),
                contentDescription = "back",
                modifier = Modifier
                    .size(28.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onBack() }
                    ),
                tint = Color.White
            )
        }
    }
}

/**
 * Plain Int with no unit attached, so each user decides how to convert it.
 */
val frontLayerHeight = 233
