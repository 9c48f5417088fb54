/*
 * Opens the share panel for a post: it converts the clicked post with PostContentUtils and passes
 * the result to the recommend view model.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.ui.utils.update.PostContentUtils

class SharePostHandler(
    private val viewModel: RecommendViewModel
) : (IPostModel) -> Unit {
    override fun invoke(post: IPostModel) {
        viewModel.showSharePostPanel(PostContentUtils.convertPostModel(post))
    }
}
