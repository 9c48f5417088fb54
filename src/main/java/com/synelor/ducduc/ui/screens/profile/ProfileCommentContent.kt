/*
 * Renders one profile-list entry as a comment cell, with the post it replies to shown underneath
 * when there is one. A staggered grid calls invoke with an index. The entry is read from items and
 * its live state is observed through the view model. When a local comment has an AI element that
 * is still RUNNING, a task checker with a retry action is shown above the cell. Like, delete,
 * reply and navigation actions are built from the view models, nav controller and scope that the
 * class holds.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.synelor.ducduc.SceneToShowPostElement
import com.synelor.ducduc.feature.task.CreationTaskChecker
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.item.CommentItemCell
import com.synelor.ducduc.ui.screens.post.item.CommentsParentPost
import com.synelor.ducduc.ui.screens.post.item.PostItemType
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import kotlinx.coroutines.CoroutineScope

class ProfileCommentContent(
    private val items: List<Any?>,
    private val viewModel: ProfileViewModel,
    private val sharedViewModel: SharedViewModel,
    private val navController: NavController,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyStaggeredGridItemScope,
        index: Int,
    ) {
        // A non-PostModel or null entry fails this cast with an exception, and an out-of-range
        // index also throws.
        val item = items[index] as PostModel

        GlobalNavigator.updateSceneToShowPostElement(SceneToShowPostElement.MyComment)

        viewModel.comments.size
        // The first non-null of entryPointPost, carriagePost and parent is used as the post shown
        // below and as the target for navigation and reply.
        val postParent = item.entryPointPost ?: item.carriagePost ?: item.parent

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            // Passing item as the initial value lets the cell draw at once, before the flow from
            // getPostItem emits.
            val postState = viewModel.getPostItem(item.uid, item).collectAsState(item)
            val state by postState
            if (state.isLocal()) {
                // The checker appears only if at least one AI element's generatedState is exactly
                // RUNNING. A null elements list counts as no match.
                if (state.elements?.any { it.isAI() && it.generatedState == "RUNNING" } == true) {
                    CreationTaskChecker(
                        "本地评论",
                        true,
                        state.elements,
                        remember(viewModel, postState) {
                            // Keying remember on viewModel and postState keeps one retry action
                            // across recompositions.
                            CommentRetryAction(
                                viewModel, postState
                            )
                        }
                    )
                } else if (state.elements?.any { it.isAI() && it.generatedState == "SUCCESS" } == true) {
                }
            }

            // The cell shows the live state, but parent and isLocal come from the original list
            // item.
            CommentItemCell(
                item = state,
                parent = item.parent,
                type = PostItemType.ProfileCommentList,
                index = index,
                navigateToDetail = CommentNavigateAction(sharedViewModel, navController, postParent, scope),
                likeAction = remember(viewModel, item) {
                    CommentLikeAction(viewModel, item)
                },
                deleteAction = remember(sharedViewModel, navController, scope) {
                    CommentDeleteAction(sharedViewModel, navController, scope)
                },
                navController = navController,
                viewModel = viewModel,
                replyAction = CommentReplyAction(sharedViewModel, navController, postParent, scope),
                isLocal = item.isLocal(),//用来判断，是否本地
                parentShowType = PostShowType.USER
            )

            // 被评论的父贴，位于评论的下面
            if (postParent != null) {
                CommentsParentPost(
                    post = postParent,
                    navigateToDetail = ParentPostAction(sharedViewModel, navController, postParent, scope),
                    modifier = Modifier.padding(top = 20.dp),
                    isLocal = item.isLocal(),
                )
            }
        }
    }
}
