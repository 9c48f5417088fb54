/*
 * Replaces one element of a post, by position, through ProfileViewModel.updatePostElements.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.runtime.State
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement

/**
 * 更新帖子元素动作
 */
internal class UpdatePostElementAction(
    private val viewModel: ProfileViewModel,
    private val postItemDelegate: State<PostModel>
) : (Int, PostElement) -> Unit {
    override fun invoke(index: Int, newElement: PostElement) {
        // The uid is read from the State at call time, so it follows the current post rather than
        // one captured at construction.
        viewModel.updatePostElements(
            postItemDelegate.value.uid,
            index,
            newElement
        )
    }
}
