/*
 * Lays out the third-party profile screen as a backdrop. ThirdProfileTopContent fills the back
 * layer, and ThirdProfileColumnContent fills the front layer, which gets the tabs, pager state,
 * pull-refresh state and grid scroll states. Both layers share the same view models, navigation
 * controller and coroutine scope passed in by the caller. ShareContent is placed over the backdrop
 * only while the image preview dialog is not visible.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.CommentingPayload
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.BackdropLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.ShareContent
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogStateV2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The caller passes two coroutine scopes. Only coroutineScope reaches the back layer, while the
 * front layer receives both it and scope.
 */
@Composable
internal fun BoxScope.ThirdProfileScreenContent(
    sharedViewModel: SharedViewModel,
    coroutineScope: CoroutineScope,
    viewModel: ThirdProfileViewModel,
    mutationViewModel: MutationViewModel,
    topPadding: Float,
    navController: NavController,
    profileTabs: List<ProfileTabItem>,
    pagerState: PagerState,
    pullRefreshState: UltraSwipeRefreshState,
    scope: CoroutineScope,
    userId: String,
    scrollStates: List<LazyStaggeredGridState>,
    handleClickFollowUser: (IPostModel) -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        val onClickLike: (PostModel, Int, String?) -> Job =
            remember {
                { post: PostModel, page: Int, type: String? ->
                    sharedViewModel.commentPayload = CommentingPayload(post.uid, type ?: "")
                    coroutineScope.launch {
                        viewModel.likePost(post.uid, page, type, mutationViewModel)
                    }
                }
            }
        Box(Modifier.fillMaxSize()) {
            // peekHeight adds the top padding to a fixed 50 dp, so a topPadding of 24 gives a peek
            // of 74 dp. ThirdProfileTopContent returns a function, which is called with the
            // maxHeight and headerHeight that BackdropLayout hands to the back-layer lambda.
            BackdropLayout(
                peekHeight = 50.dp + topPadding.dp,
                backLayerContent = { maxHeight, headerHeight ->
                    ThirdProfileTopContent(
                        viewModel = viewModel,
                        navController = navController,
                        topPadding = topPadding,
                        sharedViewModel = sharedViewModel,
                        coroutineScope = coroutineScope,
                        mutationViewModel = mutationViewModel,
                    )(maxHeight, headerHeight)
                },
                frontLayerContent = {
                    ThirdProfileColumnContent(
                        profileTabs = profileTabs,
                        viewModel = viewModel,
                        coroutineScope = coroutineScope,
                        pagerState = pagerState,
                        pullRefreshState = pullRefreshState,
                        scope = scope,
                        userId = userId,
                        scrollStates = scrollStates,
                        sharedViewModel = sharedViewModel,
                        navController = navController,
                        handleClickFollowUser = handleClickFollowUser,
                    ).Content()
                },
            )
            val context = LocalContext.current
            val onDislike: () -> Unit = remember {
                {
                    coroutineScope.launch {
                        dislikeUserAction(viewModel)
                    }
                }
            }
            val onTipOff: () -> Unit = remember {
                {
                    coroutineScope.launch {
                        tipOffUserAction(viewModel)
                    }
                }
            }
            // ShareContent is composed after BackdropLayout in the same Box, so it draws above the
            // backdrop. It is left out entirely while ImagePreviewDialogStateV2 reports the
            // preview as visible.
            if (!ImagePreviewDialogStateV2.isVisible) {
                ShareContent(
                    navController,
                    viewModel,
                    mutationViewModel,
                    sharedViewModel,
                )
            }
        }
    }
}
