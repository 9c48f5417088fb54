/*
 * Toggles following of a user from search. Guests are sent to the phone login route. For logged-in
 * users the follow state is inverted through the view model, and a toast appears unless the
 * returned code is 1.
 */
package com.synelor.ducduc.ui.screens.search

import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

suspend fun toggleFollow(
    sharedViewModel: SharedViewModel,
    user: UserModel,
    viewModel: SearchViewModel,
    mutationViewModel: MutationViewModel
) {
    if (!sharedViewModel.isLogin()) {
        GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
        return
    }
    // A null follow flag counts as not following, so the request follows the user.
    val isFollowing = user.follow ?: false
    val code = viewModel.followUser(user.userId.orEmpty(), !isFollowing, mutationViewModel)
    if (code != 1) sharedViewModel.toast(R.string.follow_failed)
}
