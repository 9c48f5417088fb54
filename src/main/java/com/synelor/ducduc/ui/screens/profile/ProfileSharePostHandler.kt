/*
 * Converts the tapped post with PostContentUtils.convertPostModel and hands the result to the
 * profile view model to show the share panel; it works for any post passed in.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.utils.update.PostContentUtils

// 🎯 Profile页面的分享处理器
class ProfileSharePostHandler(
    private val viewModel: ProfileViewModel
) : (IPostModel) -> Unit {

    override fun invoke(post: IPostModel) {
        // ✅ 转换帖子数据并显示分享面板
        viewModel.showSharePostPanel(
            PostContentUtils.convertPostModel(post)
        )
    }
}
