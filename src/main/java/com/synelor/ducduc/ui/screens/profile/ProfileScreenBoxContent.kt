/*
 * Builds the profile screen from a BackdropLayout, with RearLayer behind and BackLayerContent in
 * front, and a ShareContent overlay stacked above both. The caller supplies the view models, the
 * navigation controller, the pager, pull-refresh and per-tab scroll states and the locally held
 * comments, creations and user id, and these pass unchanged to the two layers. The profile view
 * model is also handed to ShareContent as a BasePostViewModel. A privacy change made through
 * ShareContent while the first tab is selected drops that post from the view model's postNews
 * list.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.CommentingPayload
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.BackdropLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.screens.post.ShareContent
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogStateV2
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Declared on BoxScope, so it can only be called inside a Box. Everything it draws goes into
 * nested full-size boxes, and the last child is drawn on top.
 */
@Composable
internal fun BoxScope.ProfileScreen(
    coroutineScope: CoroutineScope,
    viewModel: ProfileViewModel,
    mutationViewModel: MutationViewModel,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    generateTaskViewModel: GenerateTaskViewModel,
    pagerState: PagerState,
    localComments: State<List<PostModel>>,
    scope: CoroutineScope,
    pullRefreshState: UltraSwipeRefreshState,
    localCreations: State<List<PostElement>>,
    userId: State<String>,
    scrollStates: List<LazyStaggeredGridState>,
    postViewModel: PublishPostViewModel,
    topPadding: Float,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // 删除帖子
        val deletePost = remember {
            { post: PostModel ->
                coroutineScope.launch {
                    viewModel.deletePost(post, mutationViewModel, sharedViewModel)
                }
            }
        }

        val deletePostNew = remember {
            { post: PostModel ->
                coroutineScope.launch {
                    viewModel.deletePostNew(post, mutationViewModel, sharedViewModel)
                }
            }
        }

        // 取消收藏
        val deleteCollect = remember {
            { post: PostModel ->
                coroutineScope.launch {
                    viewModel.deleteCollect(post, sharedViewModel)
                }
            }
        }

        // 点赞动作
        val onClickLike = remember {
            { post: PostModel, index: Int, optionId: String? ->
                sharedViewModel.commentPayload = CommentingPayload(post.uid, optionId.orEmpty())
                coroutineScope.launch {
                    viewModel.onClickLike(post, index, optionId, mutationViewModel)
                }
            }
        }

        Box(modifier = Modifier.fillMaxSize()) {
            // The two lambda arguments given to backDropLayers are ignored. The headline height of
            // 90dp and the panel corner radius of 16dp are fixed here rather than passed in by the
            // caller.
            BackdropLayout(
                backdropHeadlineHeight = 90.dp,
                backdropGlassPanelCorner = 16.dp,
                backDropLayers = { _, _ ->
                    RearLayer(
                        viewModel,
                        sharedViewModel,
                        navController,
                        topPadding
                    )
                },
                frontLayerContent = {
                    BackLayerContent(
                        generateTaskViewModel,
                        viewModel,
                        coroutineScope,
                        pagerState,
                        localComments,
                        scope,
                        pullRefreshState,
                        localCreations,
                        userId,
                        scrollStates,
                        sharedViewModel,
                        navController,
                        postViewModel
                    )
                },
            )

            val context = LocalContext.current

            // ShareContent is left out of composition while the image preview dialog is visible,
            // and it is composed again once the dialog is hidden.
            if (!ImagePreviewDialogStateV2.isVisible) {
                // Placed after BackdropLayout in the same Box, so it draws above both layers. The
                // cast succeeds only when ProfileViewModel is a BasePostViewModel.
                ShareContent(
                    navController = navController,
                    viewModel = (viewModel as BasePostViewModel),
                    mutationViewModel = mutationViewModel,
                    sharedViewModel = sharedViewModel,
                    onPostPrivacyUpdateView = { isPublic, post ->
                        if (viewModel.selectedTabIndex == 0) {
                            // The list is copied, the first element equal to post is removed, and
                            // the copy is assigned back. This happens whatever the value of
                            // isPublic. A new list is assigned even when post was not in it.
                            viewModel.postNews = viewModel.postNews.toMutableList().let { it.remove(post); it }
                        }
                    },
                )
            }
        }
    }
}
