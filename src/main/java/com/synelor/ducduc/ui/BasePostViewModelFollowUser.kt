/*
 * Sends a follow or unfollow request and returns its result code, records success in the optional
 * mutation view model, or otherwise shows a failure toast.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.R
import com.synelor.ducduc.network.request.FollowUserRequest

internal suspend fun followUserInternal(
    model: BasePostViewModel,
    userId: String,
    follow: Boolean,
    uid: String?,
    mutationViewModel: MutationViewModel?,
): Int? {
    val followResult = model.usersRepository.followUser(
        FollowUserRequest(userId = userId, unfollow = !follow, uid = uid)
    )

    // Only exactly 1 counts as success; null or any other code shows the toast and is still
    // returned.
    if (followResult == 1) {
        mutationViewModel?.recordUserFollowUpdate(
            userId = userId,
            follow = follow,
        )
    } else {
        model.toaster.toast(R.string.follow_failed)
    }

    return followResult
}
