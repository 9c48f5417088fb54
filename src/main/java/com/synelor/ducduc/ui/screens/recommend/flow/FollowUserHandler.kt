/*
 * Wraps a follow callback as a function object and passes each clicked post to it unchanged.
 */
package com.synelor.ducduc.ui.screens.recommend.flow

import com.synelor.ducduc.ui.screens.post.IPostModel

class FollowUserHandler(
    private val handleClickFollowUser: (IPostModel) -> Unit
) : (IPostModel) -> Unit {
    override fun invoke(postM: IPostModel) {
        handleClickFollowUser(postM)
    }
}
