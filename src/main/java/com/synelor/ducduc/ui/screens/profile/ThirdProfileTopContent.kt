/*
 * Draws the header of another user's profile and wires up its share and follow buttons. The invoke
 * composable stacks three layers in one box: a background image, a dark vertical gradient, and the
 * top bar, which is padded to stay clear of the header area. The background is loaded from the
 * profile's remote path when one is set. Otherwise a bundled drawable is shown, and tapping it
 * opens the background preview route. Follow taps go through handleFollowClick, which records a
 * tracking event, sends logged-out users to phone login, and otherwise starts the follow request
 * in the injected coroutine scope.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import coil.compose.AsyncImage

import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportFollowUser
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the collaborators so that invoke needs only layout values. topPadding is a plain number
 * that is converted to dp when it is passed to the top bar.
 */
internal class ThirdProfileTopContent(
    private val viewModel: ThirdProfileViewModel,
    private val navController: NavController,
    private val topPadding: Float,
    private val sharedViewModel: SharedViewModel,
    private val coroutineScope: CoroutineScope,
    private val mutationViewModel: MutationViewModel,
) {
    /**
     * maxHeight is handed to the top bar unchanged, and headerHeight plus 20 dp is kept clear
     * below the bar.
     */
    @Composable
    operator fun invoke(maxHeight: Float, headerHeight: Dp) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 200.dp)
                .wrapContentHeight(),
            contentAlignment = Alignment.TopStart
        ) {
            // A null profile, a null background or an empty string all take the fallback branch
            // below.
            val bg = viewModel.currentProfile?.background
            if (!bg.isNullOrEmpty()) {
                AsyncImage(
                    model = urlPrefix + viewModel.currentProfile?.background,
                    contentDescription = "background",
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.FillWidth
                )
            } else {
                // Keyed on navController, so the click lambda is kept across recompositions and
                // rebuilt only when the controller changes.
                val action = remember(navController) {
                    {
                        navController.navigateSafely("background_preview")
                    }
                }
                Image(
                    painter = painterResource(id = R.drawable.bg_mine_top),
                    contentDescription = "background",
                    modifier = Modifier
                        .matchParentSize()
                        .clickable(onClick = action),
                    contentScale = ContentScale.FillBounds
                )
            }

            // Fades from fully transparent at the top to 30% black at the bottom across the whole
            // box, drawn over either background.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(0.0f),
                                Color.Black.copy(0.3f)
                            )
                        )
                    )
            )

            // The bottom padding reserves headerHeight plus 20 dp, so a 60 dp header leaves 80 dp
            // below the top bar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = headerHeight + 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                ProfileTopBar(
                    viewModel.currentProfile,
                    topPadding.dp,
                    maxHeight,
                    false,
                    true,
                    sharedViewModel = sharedViewModel,
                    navController = navController,
                    onShareClick = remember(viewModel) {
                        {
                            // Reads currentProfile at click time, so the share panel gets whatever
                            // profile is loaded at that moment.
                            viewModel.showShareUserPanel(viewModel.currentProfile)
                        }
                    },
                    onFollowClick = remember(viewModel, sharedViewModel, coroutineScope, mutationViewModel) {
                        {
                            // All four dependencies are remember keys, so a new instance of any of
                            // them rebuilds this click handler.
                            handleFollowClick(viewModel, sharedViewModel, coroutineScope, mutationViewModel)
                        }
                    }
                )
            }
        }
    }

    private fun handleFollowClick(
        viewModel: ThirdProfileViewModel,
        sharedViewModel: SharedViewModel,
        coroutineScope: CoroutineScope,
        mutationViewModel: MutationViewModel,
    ) {
        // Captured before the request is sent. A missing profile or a null follow flag counts as
        // not followed.
        val isFollow = viewModel.currentProfile?.follow == true
        // The tracking event is sent on every tap, including taps by logged-out users.
        ReportFollowUser(
            viewModel.currentProfile,
            isFollow,
            "profile"
        )
        // Login navigation uses the app-wide controller from GlobalHolder, not this screen's
        // navController.
        if (sharedViewModel.me == null) {
            GlobalHolder.sharedNavController()
                .navigateSafely("PHONE_LOGIN")
        } else {
            val userId = viewModel.currentProfile?.userId
            // Without a user id, the tap only records the event and does nothing else.
            if (userId != null) {
                // Runs in the supplied scope, so the request lives only as long as that scope.
                // followUserAndApply receives the state from before the click.
                coroutineScope.launch(
                    block = {
                        viewModel.followUserAndApply(
                            userId,
                            isFollow,
                            mutationViewModel
                        )
                    }
                )
            }
        }
    }
}
