/*
 * Sends a follow or unfollow through the view model and, on a result of 1, syncs the change
 * through the mutation view model.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel

internal suspend fun followUserFromProfile(
    viewModel: ThirdProfileViewModel,
    userId: String?,
    isFollow: Boolean,
    postM: IPostModel,
    mutationViewModel: MutationViewModel,
) {
    if (viewModel.followUser(userId ?: "", isFollow, postM.uid, mutationViewModel) == 1) {
        // A null id is still sent as an empty string but is never recorded.
        if (userId != null) {
            mutationViewModel.recordUserFollowUpdate(userId, isFollow)
            viewModel.applyFollowUpdatesFromShared(mutationViewModel)
        }
    }
}
