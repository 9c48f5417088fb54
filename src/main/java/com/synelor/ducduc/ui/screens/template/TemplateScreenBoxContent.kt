/*
 * Lays out the template screen inside the caller's Box as two stacked children: a full-size
 * backdrop and a bottom action bar. The backdrop's front layer holds the tabbed pager, which
 * receives the pager state, refresh state, scroll states, view models and user-click callback
 * unchanged. Its back layer shows the template name, read from templateNameState, together with
 * navigation. The bottom bar is drawn after the backdrop and so sits above it. It is as tall as
 * bottomPadding and holds one remix button that opens AI magic creation for the current template
 * id.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.BackdropLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

import kotlinx.coroutines.CoroutineScope

/**
 * Must be called from a BoxScope because the bottom bar aligns itself to BottomCenter of the
 * caller's Box. The function keeps no state of its own and only forwards what it is given.
 */
@Composable
internal fun BoxScope.TemplateScreenBoxContent(
    bottomPadding: Dp,
    topPadding: Dp,
    pagerState: PagerState,
    viewModel: TemplateViewModel,
    pullRefreshState: UltraSwipeRefreshState,
    coroutineScope: CoroutineScope,
    tid: String,
    scrollStates: List<LazyStaggeredGridState>,
    sharedViewModel: SharedViewModel,
    mutationViewModel: MutationViewModel,
    handleUserInfoClickCallback: (IPostModel, Int) -> Unit,

    navController: NavController,
    templateNameState: MutableState<String>,
) {

    Box(
        modifier = Modifier
            .fillMaxSize(),
    ) {
        // The peek height adds topPadding to a fixed 56dp, so a 24dp top padding gives 80dp. The
        // back layer lambda ignores both of its arguments and reads templateNameState.value, so a
        // change to the name recomposes the back layer.
        BackdropLayout(
            peekHeight = 56.dp + topPadding,
            shapePadding = 24.dp,
            frontLayerContent = {
                TemplateTabPager(
                    pagerState = pagerState,
                    viewModel = viewModel,
                    pullRefreshState = pullRefreshState,
                    coroutineScope = coroutineScope,
                    tid = tid,
                    scrollStates = scrollStates,
                    sharedViewModel = sharedViewModel,
                    mutationViewModel = mutationViewModel,
                    handleUserInfoClickCallback = handleUserInfoClickCallback,
                )
            },
            backLayerContent = { _, _ ->
                TemplateBackLayer(
                    modifier = Modifier
                        .align(Alignment.TopCenter),
                    topPadding = topPadding,
                    navController = navController,
                    viewModel = viewModel,
                    templateName = templateNameState.value,
                )
            },
        )
    }

    // Bottom bar with the remix button that opens AI magic for this template
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(bottomPadding)
            .align(Alignment.BottomCenter),
    ) {
        // Navigation passes the same tid that the pager receives, along with the Template scene,
        // so the AI magic screen opens for this template.
        val onNavigateToAIMagicCreate: () -> Unit = {
            GlobalNavigator.navigateAIMagicSafely(navController, tid, SceneToOpenAIMagic.Template)
        }
        // Padding comes before the click modifier, so the 16dp side margins are not clickable. The
        // button asks for 48dp, and the bar's bottomPadding height clamps it when bottomPadding is
        // smaller.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .align(Alignment.Center)
                .noEffectClickable(onClick = onNavigateToAIMagicCreate)
                .background(color = commonButtonColor, shape = radiusAllShape)
                .height(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(id = R.string.template_remix),
                color = textDefaultColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
