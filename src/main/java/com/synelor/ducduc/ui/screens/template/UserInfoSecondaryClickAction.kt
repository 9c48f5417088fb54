/*
 * Builds the user-name click callback. It reads the post from the state when clicked and passes
 * it, with from set to 1, to the user-info handler.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.runtime.MutableState

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.screens.post.IPostModel

private class UserInfoSecondaryClickAction(
    private val onUserInfoClick: (post: IPostModel, from: Int) -> Unit,
    private val postRef: MutableState<PostModel>
) : () -> Unit {
    override fun invoke() {
        onUserInfoClick(postRef.value, 1)
    }
}

/** 点用户名：打开作者主页 */
internal fun userNameClickAction(
    onUserInfoClick: (post: IPostModel, from: Int) -> Unit,
    postState: MutableState<PostModel>
): () -> Unit = UserInfoSecondaryClickAction(onUserInfoClick, postState)
