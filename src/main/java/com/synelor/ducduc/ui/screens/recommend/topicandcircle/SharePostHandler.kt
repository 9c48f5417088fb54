/*
 * Wraps the share action as a post callback that opens the view model's share panel for the
 * captured post and ignores its argument.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.screens.post.IPostModel

/**
 * 分享帖子处理器
 */
private class SharePostHandler(
    private val viewModel: TopicAndCircleListViewModel,
    private val post: PostModel
) : (IPostModel) -> Unit {
    override fun invoke(item: IPostModel) {
        viewModel.showSharePostPanel(post)
    }
}
