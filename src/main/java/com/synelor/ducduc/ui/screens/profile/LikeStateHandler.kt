/*
 * Forwards a like change for one fixed post to the view model; the arguments are reordered to id,
 * count, state.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.network.model.PostModel

private class LikeStateHandler(
    private val viewModel: ThirdProfileViewModel,
    private val item: PostModel
) : (Boolean, Long) -> Unit {
    override fun invoke(isLiked: Boolean, newCount: Long) {
        viewModel.updateLikeState(item.uid, newCount, isLiked)
    }
}
