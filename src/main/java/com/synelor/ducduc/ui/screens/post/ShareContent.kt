package com.synelor.ducduc.ui.screens.post

import android.content.Context
import android.util.Log

import androidx.compose.material3.SheetState

import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.utils.saveBitmapToGallery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.handleSavePoster(
    sharedViewModel: SharedViewModel,
    context: Context,
    post: PostModel
) {
    try {
        // Saves the post concurrently while the poster is rendered and stored.
        val updateDeferred = async { saveDeferred(sharedViewModel, post) }
        // Every poster value below is null when inviteInfo is null, and is passed on as null.
        val userName = sharedViewModel.inviteInfo?.npc?.profile?.userName
        val conjureRefreshTime = sharedViewModel.inviteInfo?.conjureRefreshTime
        val inviteAddConjureNumber = sharedViewModel.inviteInfo?.inviteAddConjureNumber
        val createPosterBitmapV2 =
            createPosterBitmapV2(
                context,
                post,
                userName = userName,
                invitationCode = sharedViewModel.inviteInfo?.invitationCode,
                dayQuota = conjureRefreshTime,
                gainQuota = inviteAddConjureNumber
            )
        saveBitmapToGallery(context, createPosterBitmapV2, "poster")
        sharedViewModel.toast(R.string.save_picture_success)
        // Awaited only after the gallery save, so the poster is not held up by savePost; if
        // savePost throws, the failure toast follows the success toast.
        updateDeferred.await()
    } catch (ex: Exception) {
        Log.e("PostDetailScreen", "显示海报失败" + ex.message, ex)
        sharedViewModel.toast(R.string.save_picture_failure)
    }
}

private suspend fun saveDeferred(sharedViewModel: SharedViewModel, post: PostModel) =
    sharedViewModel.savePost(post.uid)

internal suspend fun postCircleFeature(
    it: Boolean,
    viewModel: BasePostViewModel,
    post: PostModel
) {
    // A true value features the post; false unfeatures it.
    if (!it) viewModel.postCircleUnFeature(post) else viewModel.postCircleFeature(post)
}

internal suspend fun postCircleRemove(
    shareSheetState: SheetState,
    viewModel: BasePostViewModel,
    post: PostModel
) {
    // hide() suspends until the sheet is hidden, so removal starts only after that; if hiding is
    // cancelled, removal never runs.
    shareSheetState.hide()
    viewModel.postCircleRemove(post)
}

internal suspend fun postCircleUnrelated(
    shareSheetState: SheetState,
    viewModel: BasePostViewModel,
    post: PostModel
) {
    // Same order as postCircleRemove: hide the sheet first, then act on the post.
    shareSheetState.hide()
    viewModel.postCircleUnrelated(post)
}
