/*
 * Renders one comment notification in the message list as a comment cell, then a preview of the
 * post it belongs to, then a divider unless it is the last row. Tapping the comment, its comment
 * button or the post preview stores the chosen post on the shared view model. It then runs
 * clickPost and opens post detail in order within one coroutine. The comment taps ask detail to
 * scroll to the comment area; the preview tap does not, and it sends signed-out users to phone
 * login instead. Like changes go to the caller through onUpdate.
 */
package com.synelor.ducduc.ui.screens.message.interact

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.CommentPostMessageModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.track.ReportFollowUser
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.post.item.CommentItemCell
import com.synelor.ducduc.ui.screens.post.item.CommentsParentPost
import com.synelor.ducduc.ui.screens.post.item.PostItemType
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.launch

@Composable
fun CommentMessageItem(
    navController: NavController,
    position: Int,
    isLast: Boolean,
    message: CommentPostMessageModel,
    messageViewModel: MessageViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    onUpdate: ((Boolean, Long) -> Unit)? = null,
) {
    val coroutineScope = rememberCoroutineScope()
    // Rows missing content or a comment draw nothing at all, not even the spacer or divider.
    if (message.content == null || message.content.comment == null) return
    // The post to open: entry point first, then carriage post, then parent
    var commentPost: PostModel? = message.content.entryPointPost
    if (commentPost == null) commentPost = message.content.carriagePost
    if (commentPost == null) commentPost = message.content.parent
    val content = message.content
    Column(modifier = Modifier.fillMaxWidth()) {
        Spacer(modifier = Modifier.height(10.dp))
        // The cell gets entryPointPost, not the resolved commentPost, so it may be null here even
        // when a carriage or parent post exists.
        CommentItemCell(
            content.comment, content.entryPointPost,
            type = PostItemType.MessageCommentList,
            index = position, onItemClick = {
                commentPost?.let { post ->
                    sharedViewModel.autoScrollToCommentArea = true
                    // curPost is set before the coroutine starts, and clickPost runs before
                    // navigation in the same coroutine, so navigation always follows it.
                    sharedViewModel.curPost = post
                    coroutineScope.launch {
                        sharedViewModel.clickPost(post.uid)
                        GlobalNavigator.navigatePostDetailSafely(navController, post)
                    }
                }
            },
            onLikeChange = { isLiked, likeCount ->
                onUpdate?.invoke(isLiked, likeCount)
            },
            onProfileClick = { user ->
                val userId = user.userInfo.userId
                val isFollow = user.userInfo?.follow == true
                if (userId != null) {
                    // Only users with an id are reported, and isFollow is false when the follow
                    // flag is missing.
                    ReportFollowUser(user as PostModel, 0, isFollow, "feed_recommended")
                }
            },
            navController = navController,
            viewModel = messageViewModel,
            onCommentClick = { _ ->
                commentPost?.let { post ->
                    sharedViewModel.autoScrollToCommentArea = true
                    // This is the same path as an item tap: the scroll-to-comments flag is on,
                    // then the click is recorded and detail opens.
                    sharedViewModel.curPost = post
                    coroutineScope.launch {
                        sharedViewModel.clickPost(post.uid)
                        GlobalNavigator.navigatePostDetailSafely(navController, post)
                    }
                }
            },

        )

        // The preview appears only when one of the three candidate posts was found.
        if (commentPost != null) {
            CommentsParentPost(
                model = commentPost!!, onClick = { post ->
                    if (sharedViewModel.me == null) {
                        // A signed-out user goes to phone login on the app-wide nav controller
                        // rather than navController, and no post is opened.
                        GlobalHolder.sharedNavController().navigateSafely("PHONE_LOGIN")
                    } else {
                        // Unlike the comment taps, detail opens without the scroll-to-comments
                        // request.
                        sharedViewModel.autoScrollToCommentArea = false
                        // The lambda's post argument is ignored, and the resolved commentPost is
                        // stored and opened instead.
                        sharedViewModel.curPost = commentPost
                        coroutineScope.launch {
                            sharedViewModel.clickPost(commentPost!!.uid)
                            GlobalNavigator.navigatePostDetailSafely(navController, commentPost!!)
                        }
                    }
                },
                modifier = Modifier.padding(start = 20.dp, end = 16.dp, top = 10.dp)
            )
        }

        // The last row ends without the trailing spacing and divider.
        if (!isLast) {
            Spacer(modifier = Modifier.height(10.dp))
            NormalDivider()
        }
    }
}
