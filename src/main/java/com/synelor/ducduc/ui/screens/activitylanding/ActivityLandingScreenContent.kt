/*
 * Renders an activity landing page as a composable that runs on a BoxScope: a full-screen cover
 * image, a backdrop layout whose back layer is a header and whose front layer holds the page body,
 * and a share sheet drawn over both. Everything depends on the invitation's v2 script style, and
 * without it nothing is drawn. The header and the share sheet use one boolean visibility state:
 * the header is given the state, and the sheet shows while it is true and sets it back to false on
 * dismiss. Each share click is reported first and then handed to the recommend view model.
 */
package com.synelor.ducduc.ui.screens.activitylanding

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.DEFAULT_SHARE_PLATFORMS
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.network.response.PlayActivityInvitation
import com.synelor.ducduc.track.ReportInvitorShare
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.BackdropLayout
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.components.sheets.ShareSheet
import com.synelor.ducduc.ui.screens.profile.ProfileViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps every dependency as a field so the composable body can pass them straight into the header
 * and front-layer content objects; invitation may be null.
 */
class ActivityLandingScreenContent(
    private val invitation: PlayActivityInvitation?,
    private val topPadding: Dp,
    private val sharedViewModel: SharedViewModel,
    private val recommendViewModel: RecommendViewModel,
    private val context: Context,
    private val mutationViewModel: MutationViewModel,
    private val viewModel: ActivityLandingViewModel,
    private val pullRefreshState: UltraSwipeRefreshState,
    private val coroutineScope: CoroutineScope,
    private val stageId: String,
    private val scrollStates: MutableList<LazyStaggeredGridState>,
    private val navController: NavController,
    private val profileViewModel: ProfileViewModel,
) {
    @Composable
    operator fun BoxScope.invoke() {
        // This is null when the invitation, its script, the style or v2 is null, and that one null
        // case hides the whole page.
        val scriptStyle = invitation?.script?.style?.v2
        // Used as the backdrop's peekHeight, so it follows the top padding; for example, a
        // topPadding of 24.dp gives 74.dp.
        val abstractAreaOffset = 50.dp + topPadding

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            if (scriptStyle == null) {
                // Returns only from the Box lambda, leaving an empty full-size Box, so the
                // remember below runs only once a style exists.
                return@Box
            }

            // Starts false, so the sheet is hidden until the header sets this state to true.
            val shareVisibleState = remember { mutableStateOf(false) }

            // The URL is urlPrefix joined with aggregationCover; Box stacks its children in order,
            // so this image sits behind everything after it.
            DucDucImage(
                url = urlPrefix + scriptStyle.aggregationCover,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // The header gets the inner Box's scope through this, together with the shared
            // visibility state.
            BackdropLayout(
                backLayerContent = ActivityLandingHeaderContent(
                    this,
                    topPadding,
                    scriptStyle,
                    navController,
                    shareVisibleState,
                    invitation
                ),
                peekHeight = abstractAreaOffset,
                frontLayerContent =
                ActivityLandingFrontContent(
                    mutationViewModel,
                    viewModel,
                    pullRefreshState,
                    coroutineScope,
                    stageId,
                    sharedViewModel,
                    scriptStyle,
                    scrollStates,
                    invitation,
                    navController = navController,
                    profileViewModel,
                ),
            )

            // canDelete comes from the current user's admin flag and is null when there is no
            // user.
            ShareSheet(
                visible = shareVisibleState.value,
                isSelf = false,
                canDelete = sharedViewModel.me?.admin,
                platforms = DEFAULT_SHARE_PLATFORMS,
                onShareClick = { _, platform ->
                    ReportInvitorShare(
                        pageName = "activity_detail",
                        shareChannel = platform.channel,
                        me = sharedViewModel.me,
                        script = invitation?.script
                    )

                    if (invitation?.inviteCode == null) {
                        // Reporting happens above this check, so a share click is tracked even
                        // when there is no invite code.
                        sharedViewModel.toast("无效的邀请码")
                        // Leaving the lambda skips sharing; otherwise the thumbnail falls back
                        // from the v2 thumbnail to the v2 dialogCover to the script cover, and a
                        // missing user name becomes an empty string.
                        return@ShareSheet
                    }

                    recommendViewModel.shareActivityToPlatformV2(
                        userName = sharedViewModel.me?.userName ?: "",
                        playName = invitation.script.name,
                        code = invitation.inviteCode,
                        platformId = platform.id,
                        thumbnail = invitation.script.style?.v2?.thumbnail
                            ?: invitation.script.style?.v2?.dialogCover
                            ?: invitation.script.cover,
                        stageId = invitation.stageId,
                        scope = sharedViewModel.backgroundScope,
                        context = context,
                        activity = sharedViewModel.componentActivity as Activity
                    )
                },
                onDismiss = { shareVisibleState.value = false },
            )
        }
    }
}
