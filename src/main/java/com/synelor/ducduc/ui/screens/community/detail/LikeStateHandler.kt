package com.synelor.ducduc.ui.screens.community.detail

import com.synelor.ducduc.network.model.PostModel

/**
 * LikeStateHandler
 *
 * Handles the like state change of a post item
 * Passes the new like state of the post to the view model
 */
class LikeStateHandler(private val viewModel: CircleDetailViewModel, private val item: PostModel) : (Boolean, Long) -> Unit {
    override fun invoke(isLiked: Boolean, likes: Long) {
        // Uses item.uid fixed at construction; the view model takes likes before isLiked.
        viewModel.updateLikeState(item.uid, likes, isLiked)
    }
}
