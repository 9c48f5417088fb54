/*
 * Sends a like or unlike for a post or comment; on a true result it records the new count, reports
 * tracking and invokes the optional callback.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.network.request.PostsLikeRequest
import com.synelor.ducduc.track.reportLikePost

internal suspend fun likePostOrCommentInternal(
    model: BasePostViewModel,
    isLike: Boolean,
    entryType: String,
    entryUid: String,
    entryPostId: String?,
    postId: String?,
    currLikeNum: Int,
    mutationViewModel: MutationViewModel?,
    onLikeResult: ((Boolean, Long) -> Unit)?,
) {
    val likePostResult = model.postsRepository.likePostV2(
        PostsLikeRequest(
            uid = entryUid,
            unlike = !isLike,
            entryType = entryType,
            entryPostId = entryPostId,
            postId = postId
        )
    )
    // A false or null result does nothing, so there is no count change, no tracking and no
    // callback.
    if (likePostResult == true) {
        // The count is widened to Long before the step and clamped at 0, so unliking with
        // currLikeNum 0 gives 0, not -1.
        val likeCount = (if (isLike) currLikeNum.toLong() + 1 else currLikeNum.toLong() - 1)
            .coerceAtLeast(0)
        mutationViewModel?.recordPostLikeUpdate(
            postUid = entryUid,
            origin = "Like",
            isLiked = isLike,
            likeCount = likeCount,
        )
        reportLikePost(entryUid, !isLike)
        onLikeResult?.invoke(isLike, likeCount)
    }
}
