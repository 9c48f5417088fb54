/*
 * Opens the share panel for a tapped post, first converting the IPostModel through
 * PostContentUtils into the value the view model takes.
 */
package com.synelor.ducduc.ui.screens.recommend

import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.utils.update.PostContentUtils

class SharePostCallback(
    private val viewModel: RecommendViewModel
) : (IPostModel) -> Unit {  // 使用 IPostModel 参数
    override fun invoke(post: IPostModel) {
        viewModel.showSharePostPanel(PostContentUtils.convertPostModel(post))
    }
}
