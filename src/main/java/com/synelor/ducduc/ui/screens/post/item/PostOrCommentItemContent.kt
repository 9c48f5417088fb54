/*
 * Lays out one post or comment card from top to bottom. It reads the live model from
 * postStateHolder and falls back to post when the holder is null, so every child and click
 * callback gets the latest data. Each section appears only when its data or flag allows it: the
 * title for a PostModel with showTitle, the grid when elements exist, the remix blocks when the
 * model carries them, the parent post with showCommentSection, and the social bar and divider by
 * their flags. Taps and long presses on the card surface go to the caller's callbacks with a
 * default index of 0.
 */
package com.synelor.ducduc.ui.screens.post.item

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * 帖子 / 评论卡片的内容：作者行、标题与正文、图片宫格、神二创与同款二创、被评论的帖子、互动栏。
 * 点击卡片空白处交给 onItemClick，没有时按普通帖子点击处理（originClickCallback 的类型 0）。
 */
@Composable
internal fun PostOrCommentItemContent(
    modifier: Modifier,
    onRepostClick: ((IPostModel, Int) -> Unit)?,
    post: IPostModel,
    onCommentClick: ((IPostModel, Int) -> Unit)?,
    originClickCallback: (IPostModel, Int?) -> Unit,
    showImmersive: Boolean,
    type: PostItemType,
    postShowType: PostShowType,
    sharedViewModel: SharedViewModel,
    onShareClick: ((IPostModel) -> Unit)?,
    navController: NavController,
    viewModel: BasePostViewModel,
    postModel: PostModel?,
    showDivider: Boolean,
    trackUid: Boolean,
    showSocialBar: Boolean,
    style: SocialOperationStyle,
    likeCallback: (IPostModel, String) -> Unit,
    onPostClick: ((IPostModel) -> Unit)?,
    onItemClick: ((IPostModel) -> Unit)?,
    showCommentSection: Boolean,
    postStateHolder: State<IPostModel?>,
    showTitle: Boolean,
) {
    // Reading State.value here means a change to the holder recomposes this card with the new
    // model.
    val current = postStateHolder.value ?: post
    // Every item type other than Post, not only comments, is treated as a comment by the grid and
    // the same-style block.
    val isComment = type != PostItemType.Post
    // No ripple is drawn. A long press calls onRepostClick with 0 and does nothing when
    // onRepostClick is null.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .combinedClickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onItemClick?.invoke(current) ?: originClickCallback(current, 0) },
                onLongClick = { onRepostClick?.invoke(current, 0) }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 沉浸式展示时作者行由外层绘制
        if (!showImmersive) {
            UserInfoBar(
                post = current,
                type = type,
                showType = postShowType,
                sharedViewModel = sharedViewModel,
                originClickCallback = originClickCallback,
            )
        }
        // Only a PostModel carries a title, so other IPostModel types never show one, and a blank
        // title is skipped.
        val title = (current as? PostModel)?.title
        if (showTitle && !title.isNullOrBlank()) {
            Text(
                text = title,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = textDefaultColor,
                fontSize = 15.sp,
                fontFamily = sourceHanMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
        // In POST_DETAIL the text is unlimited; elsewhere a 10-line text shows 6 lines ending with
        // an ellipsis. Null or blank text shows nothing.
        current.text?.takeIf { it.isNotBlank() }?.let { text ->
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = textDefaultColor,
                fontSize = 13.sp,
                lineHeight = 19.sp,
                fontFamily = sourceHanRegular,
                // 列表中最多显示 6 行，详情页显示全文
                maxLines = if (postShowType == PostShowType.POST_DETAIL) Int.MAX_VALUE else 6,
                overflow = TextOverflow.Ellipsis
            )
        }
        if (!current.elements.isNullOrEmpty()) {
            DynamicNineGridScreen(
                navController = navController,
                viewModel = viewModel,
                post = current,
                gridElements = current.elements,
                entryPointPost = postModel,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                isTypeComment = isComment,
                postItemType = type,
                showType = postShowType,
            )
        }
        // 神二创的点赞取自所在帖子，只有帖子卡片展示
        (current as? PostModel)?.godRemix?.post?.let { remixPost ->
            GodRemixBottom(
                post = current,
                remixPost = remixPost,
                viewModel = viewModel,
                sharedViewModel = sharedViewModel,
                navController = navController,
                originClickCallback = originClickCallback,
                postItemType = type,
                showType = postShowType
            )
        }
        // A null sameStyleRemixes and an empty remixes list both hide the block. The safe call
        // turns the first case into null, which isNullOrEmpty treats as empty.
        if (!current.sameStyleRemixes?.remixes.isNullOrEmpty()) {
            SameStyleRemixesBottom(
                post = current,
                viewModel = viewModel,
                sharedViewModel = sharedViewModel,
                navController = navController,
                isTypeComment = isComment,
                originClickCallback = originClickCallback,
            )
        }
        // 评论列表中显示被评论的帖子，点开原帖
        val parent = (current as? PostModel)?.let { it.entryPointPost ?: it.parent }
        // entryPointPost wins over parent when both are set. The parent post appears only for a
        // PostModel with showCommentSection true. Its click falls back to originClickCallback with
        // 0 when onPostClick is null.
        if (showCommentSection && parent != null) {
            CommentsParentPost(
                model = parent,
                onClick = { onPostClick?.invoke(it) ?: originClickCallback(it, 0) },
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            )
        }
        if (showSocialBar) {
            // onShareClick is passed on even when it is null, and a null onCommentClick makes
            // comment taps do nothing.
            SocialOperationBar(
                post = current,
                postModel = postModel,
                type = type,
                style = style,
                onAction = likeCallback,
                onComment = { onCommentClick?.invoke(it, 0) },
                onShare = onShareClick,
                showType = postShowType
            )
        }
        if (showDivider) {
            // The 1dp line sits below 8dp of top padding and is drawn in the text color at 5%
            // opacity.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .height(1.dp)
                    .background(textDefaultColor.copy(alpha = 0.05f))
            )
        }
    }
}
