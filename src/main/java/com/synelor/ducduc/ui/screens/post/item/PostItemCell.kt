/*
 * Adapts the list-facing post cell API to PostOrCommentItemCell. It gets the shared and mutation
 * view models through Hilt, treats the post as its own entry post with no parent, and reshapes
 * callbacks into the two-argument forms the inner cell expects. The comment and more callbacks
 * drop their second argument, and onClickMore takes precedence over onClickDelete for the repost
 * slot. isTypeComment becomes trackUid, showMenu becomes showSocialBar, and isCompact is inverted
 * into showTitle.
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

/**
 * 帖子项组件 - 用于在列表中显示帖子
 */
@Composable
fun PostItemCell(
    post: PostModel,
    style: SocialOperationStyle = SocialOperationStyle.SpaceBetween,
    index: Int = 0,
    onClickComment: ((IPostModel) -> Unit)? = null,
    onClickShare: ((IPostModel) -> Unit)? = null,
    onClickLike: ((Boolean, Long) -> Unit)? = null,
    onClickMore: ((post:IPostModel) -> Unit)? = null,
    modifier: Modifier = Modifier,
    navController: NavController,
    onPostClick: (() -> Unit)? = null,
    viewModel: BasePostViewModel,
    onClickDelete: ((IPostModel, Int) -> Unit)? = null,
    showStats: Boolean = false,
    isTypeComment: Boolean = false,
    showMenu: Boolean = true,
    type: PostShowType = PostShowType.RECOMMEND,
    isCompact: Boolean = false          // 是否紧凑模式
) {
    // 使用hiltViewModel获取SharedViewModel和MutationViewModel
    val sharedViewModel = hiltViewModel<SharedViewModel>()
    // hiltViewModel scopes these to the current ViewModelStoreOwner, so cells under the same owner
    // share the same instances.
    val muterViewModel = hiltViewModel<MutationViewModel>()

    // onItemClick ignores its argument and simply calls onPostClick.
    PostOrCommentItemCell(
        post = post,
        postModel = post, // 帖子即为自己的入口帖子
        parentPost = null,    // 帖子没有评论路径
        type = PostItemType.Post,
        style = style,
        index = index,
        onCommentClick = onClickComment?.let { click -> { p, _ -> click(p) } },
        onShareClick = onClickShare,
        onLikeChanged = onClickLike,
        onRepostClick = onClickMore?.let { click -> { p, _ -> click(p) } } ?: onClickDelete,
        modifier = modifier,
        navController = navController,
        onItemClick = onPostClick?.let { click -> { _ -> click() } },
        viewModel = viewModel,
        sharedViewModel = sharedViewModel,
        mutationViewModel = muterViewModel,
        trackUid = isTypeComment,
        showSocialBar = showMenu,
        showTitle = !isCompact,
        postShowType = type
    )
}
