/*
 * Forwards a like change for one fixed post to the profile view model, passing its uid along with
 * the new count and liked flag.
 */
package com.synelor.ducduc.ui.screens.profile

import com.synelor.ducduc.network.model.PostModel

// 🎯 Profile页面的点赞状态处理器
class ProfileLikeStateHandler(
    private val viewModel: ProfileViewModel,
    private val item: PostModel
) : (Boolean, Long) -> Unit {

    override fun invoke(liked: Boolean, count: Long) {
        viewModel.updateLikeState(item.uid, count, liked)
    }
}
