package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import com.synelor.ducduc.ui.screens.post.IPostModel

/**
 * 不做任何处理的帖子回调
 */
private object IgnorePostHandler : (IPostModel) -> Unit {
    /**
     * Shared no-op callback for places that need no action.
     */
    override fun invoke(item: IPostModel) {
    }
}
