/*
 * Forwards a like to ProfileViewModel.likePost, passing the post's uid, page, type and the
 * MutationViewModel through unchanged.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.MutationViewModel

private suspend fun likePostAndRecord(
    viewModel: ProfileViewModel,
    post: PostModel,
    page: Int,
    type: String,
    mutationViewModel: MutationViewModel
) {
    viewModel.likePost(post.uid, page, type, mutationViewModel)
}
