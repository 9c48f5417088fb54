/*
 * Forwards like changes for one fixed post to the view model by its uid.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.network.model.PostModel

/**
 * 帖子点赞状态监听器
 */
internal class PostLikeStateListener(
    private val viewModel: ThirdProfileViewModel,
    private val item: PostModel
) : (Boolean, Long) -> Unit {

    override operator fun invoke(updateLikeNum: Boolean, state: Long) {
        // The arguments are reordered: state goes second and the flag goes last.
        viewModel.updateLikeState(item.uid, state, updateLikeNum)
    }
}
