/*
 * Renders one top-level comment on the post detail screen, followed by an inline panel of its
 * loaded replies and, when the server count exceeds what is loaded, a link to load the rest. Taps
 * on the comment or a reply go through the private helpers below, which send signed-out users to
 * phone login and otherwise tell PostDetailViewModel which comment the next reply targets. Each
 * reply line is one AnnotatedString whose clickable spans open the author's profile or preview an
 * attached media element. Long presses and the more action open the delete/copy dialog, with a
 * flag that differs between the comment and its replies.
 */
package com.synelor.ducduc.ui.screens.post.detail

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.ui.screens.post.item.CommentItemCell
import com.synelor.ducduc.ui.screens.post.item.PostItemType
import com.synelor.ducduc.ui.theme.textHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.update.PostContentUtils
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ImagePreviewHelper

/**
 * Draws the comment cell and its reply panel. comment supplies both the cell content and the
 * rootPost, while entryPointPost is passed as the post.
 */
@Composable
fun PostDetailCommentItem(
    comment: CommentModel,  // 第一个参数：评论实体
    entryPointPost: PostModel,       // 第二个参数：原始帖子实体
    navController: NavController,  // 导航控制器
    viewModel: PostDetailViewModel,  // 视图模型
    sharedViewModel: SharedViewModel  // 共享视图模型
) {
    // The scope belongs to this composition, so coroutines launched from the click handlers are
    // cancelled when the item leaves composition.
    val scope = rememberCoroutineScope()
    Column(modifier = Modifier.fillMaxWidth()) {
        // The same handler is passed as both onItemClick and onCommentClick, so either tap on the
        // top-level cell leads to handleCommentSelection.
        val onCommentClick: (IPostModel) -> Unit = {
            scope.launch {
                handleCommentSelection(viewModel, sharedViewModel, it)
            }
        }
        val sharePost:(IPostModel)->Unit={ post->
            val pm = viewModel.currentPost!!
            post.entryPostId=pm.uid
            val data = PostContentUtils.convertPostModel(post)
            viewModel.showSharePostPanel(data)
        }
        // onMoreClick ignores its post and longPress arguments and always opens the dialog for
        // this top-level comment with true; reply long presses pass false instead.
        CommentItemCell(
            comment = comment,
            post = entryPointPost,
            rootPost = comment,
            type = PostItemType.PostComment,
            onItemClick = onCommentClick,
            onCommentClick = onCommentClick,
            navController = navController,
            viewModel = viewModel,
            onMoreClick = { post, longPress ->
                Log.e("DeleteCopyDialog", "postId: ${entryPointPost.uid}")
                Log.e("DeleteCopyDialog", "commentId: ${comment.uid}")
                viewModel.showDeleteCopyDialog(comment, true)
            }
        )
        // 计算子评论
        val children = comment.children
        // This returns only from the outer Column lambda, so when children is null or empty the
        // cell is drawn without any reply panel.
        if (children.isNullOrEmpty()) return@Column

        val childrenCount = children.size // 已加载的子评论数量
        // childrenNumber is the server-side total, which can exceed the size of the loaded
        // children list.
        val totalChildren = comment.childrenNumber // 总共的子评论数量

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 52.dp, top = 0.dp, end = 10.dp, bottom = 0.dp)
                .background(color = Color.White, shape = RoundedCornerShape(16.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val replies = children
            // The difference is clamped at zero. For example, a total of 5 with 2 loaded gives 3,
            // while a total of 1 with 2 loaded gives 0 and hides the expand link.
            val remaining = if (totalChildren > childrenCount) totalChildren - childrenCount else 0

            for (i in replies.indices) {
                val reply = replies[i]
                val userName = reply.userInfo.userName
                val referName = reply.referUser?.userName
                val text = reply.text

                // Spans are appended in a fixed order: bold author name, the optional reply
                // target, the " : " separator, one label per media element, then the reply text.
                val annotated: AnnotatedString = buildAnnotatedString {
                    // bold username
                    withStyle(
                        SpanStyle(
                            color = textMainColor,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    ) {
                        // Tapping the author name navigates to the UserInfo route with the reply
                        // author's userId as a query argument.
                        withLink(
                            LinkAnnotation.Clickable(
                                tag = "ACTION",
                                linkInteractionListener = { // LinkInteractionListener 是一个 lambda 函数
                                    val user = reply.userInfo
                                    navigateSafely(
                                        navController,
                                        "UserInfo?userId=${user?.userId}"
                                    )
                                }
                            )
                        )
                        {
                            append(userName)
                        }
                    }
                    // optionally show referred username
                    if (!referName.isNullOrEmpty()) {
                        // The reply target is drawn at half alpha so it reads as secondary to the
                        // author name.
                        withStyle(
                            SpanStyle(
                                color = textMainColor.copy(alpha = 0.5f),
                                fontWeight = FontWeight.Medium
                            )
                        ) {
                            append(" ${stringResource(id = R.string.post_detail_text_reply)} $referName")
                        }
                    }
                    withStyle(SpanStyle(color = textMainColor, fontWeight = FontWeight.Medium)) {
                        append(" : ")
                    }
                    // if comment contains elements, append placeholders

                    val elements = reply.elements
                    if (!elements.isNullOrEmpty()) {
                        // The index ei is captured by each link, so tapping the second label
                        // previews element 1 of this reply.
                        for (ei in elements.indices) {
                            val element = elements[ei]
                            withStyle(SpanStyle(color = textHightLightColor, fontWeight = FontWeight.Light)) {
                                withLink(
                                    LinkAnnotation.Clickable(
                                        tag = "ACTION",
                                        linkInteractionListener = { // LinkInteractionListener 是一个 lambda 函数
                                            Log.e("PostCommentItemCell", "elementIndex: $ei")
                                            ImagePreviewHelper.showPreviewV2(
                                                ei,
                                                viewModel,
                                                reply
                                            )
                                        }
                                    )
                                ) {
                                    // Only "video" and "gif" have their own labels. Every other
                                    // type value falls through to the image label.
                                    val tag = when (element.type) {
                                        "video" -> "视频"
                                        "gif" -> "GIF"
                                        else -> "图片"
                                    }

                                    // The trailing space is inside the link, so it is also
                                    // clickable and separates consecutive labels from each other
                                    // and from the text.
                                    append("[$tag]")
                                    // 区分标签与文本
                                    append(" ")
                                }
                            }


                        }
                    }
                    withStyle(SpanStyle(color = textMainColor, fontWeight = FontWeight.Light)) {
                        append(text)
                    }
                }

                // A plain tap on the line starts a reply to this reply under its parent comment,
                // and a long press opens the delete/copy dialog with false. The remembered
                // interaction source combined with a null indication shows no press ripple.
                Text(
                    text = annotated,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp)
                        .combinedClickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = {
                                scope.launch {
                                    handleCommentAction(
                                        viewModel = viewModel,
                                        sharedViewModel = sharedViewModel,
                                        comment = reply,
                                        parentComment = comment
                                    )
                                }
                            },
                            onLongClick = {
                                viewModel.showDeleteCopyDialog(reply, false)
                            }
                        ),
                    fontSize = 12.sp,
                    lineHeight = 17.sp
                )
            }

            // The expand link is only shown when more replies exist on the server than are
            // currently loaded.
            if (remaining > 0) {
                Text(
                    text = "展开 ${remaining} 条评论",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp)
                        .clickable(onClick = {
                            Log.e("PostCommentItemCell", "REPLIES点击")
                            scope.launch(Dispatchers.IO) {
                                // loadReplies runs on Dispatchers.IO from the composition scope,
                                // so leaving the screen cancels it.
                                loadReplies(viewModel, comment)
                            }
                        }),
                    fontSize = 12.sp,
                    fontFamily = rubikMedium,
                    lineHeight = 17.sp
                )
            }
            // The spacer adds bottom padding inside the white rounded background after the last
            // line.
            Spacer(Modifier.height(10.dp))
        }
    }

}

/** 点击一级评论：回复它；未登录时去登录 */
private fun handleCommentSelection(viewModel: PostDetailViewModel, sharedViewModel: SharedViewModel, post: IPostModel) {
    // A null me is treated as signed out, so the user goes to phone login and no reply target is
    // set.
    if (sharedViewModel.me == null) {
        GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
        return
    }
    (post as? CommentModel)?.let { viewModel.setReplyToComment(it) }
}

/** 点击回复：回复这条回复，新评论仍挂在它所属的一级评论 parentComment 下 */
private fun handleCommentAction(
    viewModel: PostDetailViewModel,
    sharedViewModel: SharedViewModel,
    comment: CommentModel,
    parentComment: CommentModel
) {
    if (sharedViewModel.me == null) {
        GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
        return
    }
    // Both the tapped reply and its top-level comment are passed, so the new reply addresses the
    // reply's author but is attached under parentComment.
    viewModel.setReplyToComment(comment, parentComment)
}

/** 展开一级评论的全部回复 */
private suspend fun loadReplies(viewModel: PostDetailViewModel, comment: CommentModel) {
    // The post id comes from currentPost when present and falls back to viewModel.postId. If both
    // are null, nothing is loaded.
    val postId = viewModel.currentPost?.uid ?: viewModel.postId ?: return
    viewModel.loadChildComments(postId, comment.uid)
}
