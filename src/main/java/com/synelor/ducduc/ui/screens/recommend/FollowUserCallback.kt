/*
 * Wraps a follow-user lambda in a named function class that hands each post straight to it.
 */
package com.synelor.ducduc.ui.screens.recommend

import com.synelor.ducduc.ui.screens.post.IPostModel

class FollowUserCallback(
    private val handleClickFollowUser: (IPostModel) -> Unit
) : (IPostModel) -> Unit {
    override fun invoke(postM: IPostModel) {
        handleClickFollowUser(postM)
    }
}
