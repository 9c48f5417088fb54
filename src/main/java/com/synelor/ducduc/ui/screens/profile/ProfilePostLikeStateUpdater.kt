/*
 * Passes like changes for the stored post to ProfileViewModel.updateLikeState, reordering the
 * arguments to uid, count, then liked.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.network.model.PostModel

/**
 * 点赞状态更新器
 */
internal class ProfilePostLikeStateUpdater(
    private val viewModel: ProfileViewModel,
    private val item: PostModel
) : (Boolean, Long) -> Unit {
    override fun invoke(liked: Boolean, count: Long) {
        viewModel.updateLikeState(item.uid, count, liked)
    }
}
