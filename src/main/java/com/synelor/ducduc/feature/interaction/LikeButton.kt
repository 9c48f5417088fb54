/*
 * Shows a like icon with a formatted count and toggles the like on a post or comment when tapped.
 * The liked flag and count come from InteractionManager on each composition. A signed-out user is
 * sent to phone login and any open image preview is closed. A signed-in user's tap goes to the
 * comment setter or the post setter, depending on the kind of item.
 */
package com.synelor.ducduc.feature.interaction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.IconWithRightText
import com.synelor.ducduc.ui.screens.preview.ImagePreviewDialogStateV2
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.navigateSafely

@Composable
fun LikeButton(
    post: IPostModel,
    postModel: PostModel? = null,
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    onAction: (() -> Unit)? = null,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    iconSize: Dp = 48.dp,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Center,
    onLiked: (() -> Unit)? = null
) {
    val scope = rememberCoroutineScope()
    // The icon and the number come from InteractionManager, not from fields on post, so they
    // follow whatever that manager currently holds.
    val isLiked = InteractionManager.isPostLiked(post)
    val likeNumber = InteractionManager.getPostLikeNumber(post)
    val likeIconId = if (isLiked) R.drawable.ic_like_light else R.drawable.ic_like
    val isOversea = LocalIsOversea.current
    val likeNumberText = formatNumberWithUnit(likeNumber, isOversea)

    // isLiked and likeNumber are remember keys, so the lambda is rebuilt with fresh values. A
    // stale capture would keep sending the same isLike and count on every tap.
    val likeAction: () -> Unit = remember(sharedViewModel, post, postModel, isLiked, likeNumber, scope, onLiked) {
        {
            if (sharedViewModel.me == null) {
                navigateSafely(GlobalHolder.sharedNavController(), "PHONE_LOGIN")
                if (ImagePreviewDialogStateV2.isVisible) {
                    DialogHelper.hideImagePreviewDialog()
                }
            } else {
                // Nếu là bình luận: Dùng InteractionManager.setCommentLikeStatus
                if (post is CommentModel || (post is PostModel && post.isComment() == true)) {
                    // Both the entry id and the parent id use postModel's uid, so both are null
                    // when postModel is not passed.
                    InteractionManager.setCommentLikeStatus(
                        post = post,
                        entryPostId = postModel?.uid,
                        parentPostId = postModel?.uid,
                        isLike = !isLiked,
                        curLikeNumber = likeNumber,
                        scope = scope
                    )
                } else {
                    // When postModel is given, the like is recorded on it rather than on post.
                    InteractionManager.setPostLikeStatus(
                        post = postModel ?: post,
                        isLike = !isLiked,
                        curLikeNumber = likeNumber,
                        scope = scope
                    )
                }
            }
            // This runs after either branch, including the redirect to login.
            onLiked?.invoke()
        }
    }

    IconWithRightText(
        iconRes = likeIconId,
        text = likeNumberText,
        modifier = modifier,
        onClick = likeAction,
        horizontal = horizontalArrangement,
        iconSize = iconSize,
    )
}
