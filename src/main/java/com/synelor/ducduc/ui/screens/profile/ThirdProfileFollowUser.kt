/*
 * Toggles a user's follow state: isFollow is taken as the current state, so its negation is sent,
 * recorded in mutationViewModel, then applied back.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.ui.MutationViewModel

internal suspend fun ThirdProfileViewModel.followUserAndApply(
    userId: String,
    isFollow: Boolean,
    mutationViewModel: MutationViewModel
) {
    followUser(
        userId,
        !isFollow,
        uid = null,
        mutationViewModel = mutationViewModel
    )
    mutationViewModel.recordUserFollowUpdate(userId, !isFollow)
    applyFollowUpdatesFromShared(mutationViewModel)
}
