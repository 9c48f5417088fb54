/*
 * Lays out the circle detail screen as a backdrop, with the circle header in the back layer behind
 * a sliding front layer of posts, plus a floating publish button and a share sheet. The class only
 * holds the states and view models its caller built, and passes them unchanged into the child
 * composables when it is invoked. The share callback edits the view model's post list only while
 * the first tab is selected. The share sheet is not composed while the image preview dialog is
 * showing.
 */
package com.synelor.ducduc.ui.screens.community.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import com.synelor.ducduc.IMAGE_SELECT_SCENE_CIRCLE_DETAIL
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.BackdropLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefreshState
import com.synelor.ducduc.ui.components.common.PublishButton
import com.synelor.ducduc.ui.screens.post.ShareContent
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogStateV2
import kotlinx.coroutines.CoroutineScope

class CircleDetailScreenContent(
    private val circle: CircleModel,
    private val navController: NavController,
    private val viewModel: CircleDetailViewModel,
    private val mutationViewModel: MutationViewModel,
    private val sharedViewModel: SharedViewModel,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val scope: CoroutineScope,
    private val pullRefreshState: UltraSwipeRefreshState,
    private val scrollStates: List<LazyStaggeredGridState>,
    private val topPadding: Dp
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // The front layer gets the tabbed post content and a 90 dp peek height. The back layer
            // builds a new header content object and calls it with each progress and collapsed
            // height value the backdrop supplies.
            BackdropLayout(
                peekHeight = 90.dp,
                shapePadding = 16.dp,
                frontLayerContent = {
                    CircleDetailContent(
                        viewModel,
                        coroutineScope,
                        pagerState,
                        circle,
                        scope,
                        pullRefreshState,
                        scrollStates,
                        sharedViewModel,
                        navController
                    )
                },
                backLayerContent = { progress, collapsedHeight -> CircleDetailHeaderContent(
                        topPadding = topPadding,
                        circle = circle,
                        sharedViewModel = sharedViewModel,
                        navController = navController,
                        viewModel = viewModel
                    )(progress, collapsedHeight) }
            )

            // Publish circles button
            val bottomMargin = if (circle.templates?.isEmpty() == true) 16.dp else 60.dp
            // The bottom margin is 16 dp only when templates is a non-null empty list. A null list
            // is treated like a non-empty one and gives 60 dp. zIndex 10 keeps the button drawn
            // above the backdrop layers.
            PublishButton(
                modifier = Modifier.align(Alignment.BottomEnd)
                    .padding(end = 16.dp, bottom = bottomMargin)
                    .zIndex(10f),
                imageSelectScene = IMAGE_SELECT_SCENE_CIRCLE_DETAIL,
                circle = circle
            )
            val context = LocalContext.current
            // While the image preview dialog is visible, the share sheet is left out of
            // composition entirely.
            if (!ImagePreviewDialogStateV2.isVisible) {
                ShareContent(
                    navController = navController,
                    viewModel = viewModel,
                    mutationViewModel = mutationViewModel,
                    sharedViewModel = sharedViewModel,
                ) { isContent, model ->
                    if (viewModel.selectedTabIndex == 0) {
                        // Copies the list and removes the first element equal to model, then
                        // assigns the copy so the property gets a new list. If model is not
                        // present, the copy simply matches the old list.
                        val updatedPosts = viewModel.allPosts.toMutableList().apply {
                            remove(model)
                        }
                        viewModel.allPosts = updatedPosts
                    }
                }
            }
        }
    }

}
