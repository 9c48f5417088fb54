/*
 * Removes the post's collect through the profile view model, then shows a success or failure toast
 * depending on the returned boolean.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel

suspend fun deleteCollectAndToast(
	viewModel: ProfileViewModel,
	post: PostModel,
	sharedViewModel: SharedViewModel
) {
	// The suspend call is awaited before any toast is shown.
	val deleteCollect = viewModel.deleteCollect(post.uid)
	if (deleteCollect) {
		sharedViewModel.toast(R.string.cancel_collect_success)
	} else {
		sharedViewModel.toast(R.string.cancel_collect_failure)
	}
}
