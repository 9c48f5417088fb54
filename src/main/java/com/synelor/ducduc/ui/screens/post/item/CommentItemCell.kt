/*
 * Renders one comment by adapting comment-oriented parameters onto PostOrCommentItemCell. It
 * resolves SharedViewModel and MutationViewModel through Hilt, renames or reshapes several
 * callbacks, and forwards everything with the comment section always hidden and uid tracking
 * always on.
 */
package com.synelor.ducduc.ui.screens.post.item

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.IPostModel

@Composable
fun CommentItemCell(
    comment: IPostModel,
    post: PostModel?,
    rootPost: IPostModel = comment,
    type: PostItemType = PostItemType.PostComment,
    style: SocialOperationStyle = SocialOperationStyle.SpaceBetween,
    index: Int = 0,
    onItemClick: ((IPostModel) -> Unit)? = null,
    onProfileClick: ((IPostModel) -> Unit)? = null,
    onLikeChange: ((isLiked: Boolean, tabIndex: Long) -> Unit)? = null,
    onCommentClick: ((IPostModel) -> Unit)? = null,
    modifier: Modifier = Modifier,
    navController: NavController,
    onRefresh: (() -> Unit)? = null,
    viewModel: BasePostViewModel,
    onMediaClick: ((IPostModel, index: Int) -> Unit)? = null,
    onMoreClick: ((IPostModel, index: Int) -> Unit)? = null,
    isLiked: Boolean = false,
    isSaved: Boolean = false,
    showActions: Boolean = true,
    showType: PostShowType = PostShowType.RECOMMEND
) {
    // hiltViewModel scopes both view models to the nearest ViewModelStoreOwner, so every cell on
    // the same back stack entry shares one instance of each.
    val sharedViewModel = hiltViewModel<SharedViewModel>()
    val mutationViewModel = hiltViewModel<MutationViewModel>()

    PostOrCommentItemCell(
        post = comment,
        postModel = post,
        parentPost = rootPost,
        type = type,
        style = style,
        index = index,
        onItemClick = onItemClick,
        onPostClick = onProfileClick,
        onLikeChanged = onLikeChange,
        onCommentClick = onCommentClick?.let { click -> { p, _ -> click(p) } },
        modifier = modifier,
        navController = navController,
        onReachEnd = onRefresh,
        viewModel = viewModel,
        sharedViewModel = sharedViewModel,
        mutationViewModel = mutationViewModel,
        showCommentSection = false,
        onRepostClick = onMoreClick ?: onMediaClick,
        trackUid = true,
        showSocialBar = showActions,
        postShowType = showType,
    )
}
