/*
 * Builds the avatar click callback, which passes the post to the user-info handler with from set
 * to 1.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.runtime.MutableState

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.screens.post.IPostModel

private class UserInfoClickAction(
    private val onUserInfoClick: (post: IPostModel, from: Int) -> Unit,
    private val postRef: MutableState<PostModel>
) : () -> Unit {
    override fun invoke() {
        // The state is read at click time, so the handler gets the current post.
        onUserInfoClick(postRef.value, 1)
    }
}

/** 点头像：打开作者主页 */
internal fun avatarUserInfoClickAction(
    onUserInfoClick: (post: IPostModel, from: Int) -> Unit,
    postState: MutableState<PostModel>
): () -> Unit = UserInfoClickAction(onUserInfoClick, postState)
