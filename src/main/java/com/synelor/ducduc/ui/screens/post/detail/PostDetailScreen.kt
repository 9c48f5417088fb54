package com.synelor.ducduc.ui.screens.post.detail

import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.PostState
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

/**
 * Logged-out users are sent to phone login instead, and nothing is toggled.
 */
private suspend fun toggleCollect(
    sharedViewModel: SharedViewModel,
    viewModel: PostDetailViewModel,
    isCollected: Boolean,
    mutationViewModel: MutationViewModel
) {
    if (sharedViewModel.me == null) {
        GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
    } else {
        // Anything other than true, including null, counts as failure. Requires currentPost to be
        // non-null.
        val success = viewModel.collectPost(
            viewModel.currentPost?.uid!!,
            !isCollected,
            mutationViewModel
        ) == true
        if (!success) {
            sharedViewModel.toast(R.string.collect_failed)
            return
        }
        // Local state changes only after the server call succeeds. Liked is kept, or false if
        // unknown.
        viewModel.currentPost = viewModel.currentPost?.copy(
            state = PostState(
                collected = !isCollected,
                liked = viewModel.currentPost?.state?.liked == true
            )
        )!!
    }
}
