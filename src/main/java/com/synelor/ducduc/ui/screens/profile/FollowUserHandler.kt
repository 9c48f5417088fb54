/*
 * Wraps a follow-click callback as a function object that forwards each post unchanged.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.ui.screens.post.IPostModel

internal class FollowUserHandler(
    private val handleClickFollowUser: (IPostModel) -> Unit
) : (IPostModel) -> Unit {
    override fun invoke(postM: IPostModel) {
        handleClickFollowUser(postM)
    }
}
