package com.synelor.ducduc.ui.screens.community.detail

import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.utils.update.PostContentUtils

/**
 * Handles the click event on a share button in a post item.
 * Converts the post model and calls the viewModel to show the share post panel.
 */
class SharePostHandler(private val viewModel: CircleDetailViewModel) : (IPostModel) -> Unit {
    override fun invoke(post: IPostModel) {
        // The share panel gets the converted model, not the IPostModel given here.
        viewModel.showSharePostPanel(PostContentUtils.convertPostModel(post))
    }
}
