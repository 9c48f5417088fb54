/*
 * Builds the like-button callback. For a signed-in user it launches a coroutine that sends the
 * toggled like. It then writes a post with the adjusted count and flag back to the local state and
 * to the view model's global copy. A user who is not signed in is sent to the phone login route
 * instead.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.runtime.MutableState

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class LikeTemplatePostAction(
    private val sharedViewModel: SharedViewModel,
    private val coroutineScope: CoroutineScope,
    private val viewModel: TemplateViewModel,
    private val likeNumber: Int,
    private val isLiked: Boolean,
    private val mutationViewModel: MutationViewModel,
    private val postState: MutableState<PostModel>,
    private val postRef: MutableState<PostModel>
) : () -> Unit {
    override fun invoke() {
        if (sharedViewModel.me != null) {
            coroutineScope.launch {
                viewModel.likePostOrComment(
                    postRef.value.uid,
                    postRef.value.uid,
                    likeNumber,
                    !isLiked,
                    mutationViewModel = mutationViewModel
                )
                // The count and flag come from the constructor, not from the state. For example,
                // likeNumber 3 with isLiked false gives 4, and likeNumber 0 with isLiked true
                // gives -1, which is raised to 0 below.
                val newLikeNumber = if (isLiked) {
                    likeNumber - 1
                } else {
                    likeNumber + 1
                }
                // state is nullable. When it is null, the copy keeps it null and only the count
                // changes.
                val updatedPost = postRef.value.copy(
                    likeNumber = newLikeNumber.coerceAtLeast(0),
                    state = postRef.value.state?.copy(liked = !isLiked)
                )
                postState.value = updatedPost
                viewModel.updatePostGlobal(updatedPost)
            }
        } else {
            navigateSafely(GlobalHolder.sharedNavController(), "PHONE_LOGIN")
        }
    }
}

/** 点赞按钮：点赞或取消，并更新本页与全局的帖子 */
internal fun likeClickAction(
    sharedViewModel: SharedViewModel,
    coroutineScope: CoroutineScope,
    viewModel: TemplateViewModel,
    postLikeNumber: Int,
    postLiked: Boolean,
    mutationViewModel: MutationViewModel,
    postModelState: MutableState<PostModel>
): () -> Unit = LikeTemplatePostAction(
    sharedViewModel, coroutineScope, viewModel, postLikeNumber, postLiked, mutationViewModel, postModelState, postModelState
)
