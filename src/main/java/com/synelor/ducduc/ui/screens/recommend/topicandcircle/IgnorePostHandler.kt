/*
 * Supplies one shared callback that accepts any post and does nothing, for card actions that
 * should stay inert.
 */
package com.synelor.ducduc.ui.screens.recommend.topicandcircle

import com.synelor.ducduc.ui.screens.post.IPostModel

/**
 * 不做任何处理的帖子回调
 */
private object IgnorePostHandler : (IPostModel) -> Unit {
    override fun invoke(item: IPostModel) {
    }
}

/** 帖子卡片上不需要响应的回调（如话题圈子流里的评论按钮） */
internal val postNoopHandler: (IPostModel) -> Unit = IgnorePostHandler
