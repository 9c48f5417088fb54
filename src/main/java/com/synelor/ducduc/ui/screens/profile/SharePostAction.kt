/*
 * Converts the tapped post through PostContentUtils.convertPostModel and hands the result to the
 * view model's share panel.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.utils.update.PostContentUtils

/**
 * 分享动作适配器
 */
internal class SharePostAction(
    private val viewModel: ProfileViewModel
) : (IPostModel) -> Unit {
    override fun invoke(post: IPostModel) {
        viewModel.showSharePostPanel(PostContentUtils.convertPostModel(post))
    }
}
