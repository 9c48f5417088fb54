/*
 * Toggles a like: the new state is the inverse of post.state?.liked, so a missing state counts as
 * not liked and becomes a like, and the view model performs the update with the caller's
 * onClickLike as its result callback.
 */
package com.synelor.ducduc.ui.screens.post.item

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel

/**
 * @description 处理点赞点击事件，调用 ViewModel 更新点赞状态
 */
internal suspend fun handleClickLike(
    viewModel: BasePostViewModel,
    post: IPostModel,
    entryPointPost: PostModel?,
    onClickLike: ((Boolean, Long) -> Unit)?,
    muterViewModel: MutationViewModel,
    isTypeComment: Boolean,
    parentId: String?
) {
    val postId = post.uid
    // Null when there is no entry post.
    val topPostId = entryPointPost?.uid // 可能是入口帖子的ID
    val likeNumber = post.likeNumber
    // 切换点赞状态
    val isLiked = !(post.state?.liked ?: false)

    viewModel.likePostOrComment(
        uid = postId,
        entryPostId = topPostId,
        currLikeNum = likeNumber,
        isLike = isLiked,
        onLikeResult = onClickLike,
        mutationViewModel = muterViewModel,
        isTypeComment = isTypeComment,
        parentPostId = parentId
    )
}
